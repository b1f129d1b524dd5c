/*
 * Holds an account balance as three lists: total, available and pending. Each list has entries
 * that pair a currency code with a Float amount.
 */
package com.ralmeto.adoosapp.models;

import java.io.Serializable;
import java.util.List;

public class Balance implements Serializable {

    List<BalanceByCurrency> total;
    List<BalanceByCurrency> available;
    List<BalanceByCurrency> pending;

    public List<BalanceByCurrency> getTotal() {
        return total;
    }

    public List<BalanceByCurrency> getAvailable() {
        return available;
    }

    public List<BalanceByCurrency> getPending() {
        return pending;
    }

    /**
     * A non-static inner class, so each entry holds a reference to the Balance that encloses it.
     */
    public class BalanceByCurrency implements Serializable {
        String currency;
        Float amount;

        public String getCurrency() {
            return currency;
        }

        public Float getAmount() {
            return amount;
        }
    }
}
