/*
 * Shows a diagnostic text dump in one TextView: every available currency code, then the default
 * locale's country and language fields, then the toString of every available locale.
 */
package com.ralmeto.adoosapp.activities;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

import java.util.Currency;
import java.util.Locale;

public class ShowLocaleInfoActivity  extends AppCompatActivity {

    /**
     * Accumulates the whole text; setText fills it in order, currencies first, then default
     * locale, then all locales.
     */
    private String info = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showlocaleinfo);
        setText();
    }

    private void setText(){
        TextView localeinfo = (TextView) findViewById(R.id.localeinfo);
        setCurrency();
        info += "\nDefault: \n";
        info += getInfo(Locale.getDefault());

        info += "\n\nLocale.getAvailableLocales(): \n";
        for(Locale loc : Locale.getAvailableLocales()){
            info += "toString: "+loc.toString()+"\n";
        }

        localeinfo.setText(info);
    }

    /**
     * Currency.getAvailableCurrencies needs API 19; the annotation only silences lint and adds no
     * runtime check.
     */
    @TargetApi(19)
    private void setCurrency(){
        info += "Currencies:";
        for(Currency currency : Currency.getAvailableCurrencies()){
            info +="\ngetCurrencyCode: "+currency.getCurrencyCode();
        }

    }

    /**
     * The display names are rendered in the locale's own language, so a German locale shows
     * "Deutschland" for its country.
     */
    private String getInfo(Locale locale){

        String str = "";
        str += "\nLocale getCountry(): "+locale.getCountry()+"\n";
        str += "getDisplayCountry: "+locale.getDisplayCountry(locale)+"\n";
        str += "getDisplayLanguage: "+locale.getDisplayLanguage(locale)+"\n";
        str += "getLanguage: "+locale.getLanguage()+"\n";
        str += "getDisplayName: "+locale.getDisplayName(locale)+"\n";
        str += "toString: "+locale.toString()+"\n";

        return str;
    }

}
