/*
 * Carries an address with a new-address flag. The one-argument constructor leaves the flag at its
 * default of true, and the two-argument constructor sets it explicitly.
 */
package com.ralmeto.adoosapp.events;

import com.ralmeto.adoosapp.models.Address;

public class AddressEvent {

    private boolean mNewAddress = true;
    private Address mAddress;

    public AddressEvent(Address address) {
        this.mAddress = address;
    }

    public AddressEvent(Address address, boolean newAddress) {
        this.mAddress = address;
        this.mNewAddress = newAddress;
    }

    public Address getAddress() {
        return mAddress;
    }

    public boolean isNewAddress() {
        return mNewAddress;
    }
}
