/*
 * Collects a payment card from a form, formats the fields and moves between them as the user
 * types, and on save builds a card, validates it, stores it and announces it. Text watchers on the
 * number, month, year and security code fields insert group spaces, refresh the brand image and
 * move focus to the next field once each one is full. The brand is guessed again on every change
 * from the current number through Stripe's card model. That guess decides both the space layout
 * and the required security code length. Saving first checks that every field is filled, then adds
 * the card to CardsManager, posts a CardAddedEvent on the default EventBus and closes the screen.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Card;
import com.ralmeto.adoosapp.utils.CardsManager;

import org.greenrobot.eventbus.EventBus;

public class AddCardActivity extends TrackedActivity {

    /**
     * Carries the newly saved card to subscribers on the default EventBus. saveCard posts it with
     * the same Card instance it has just added to CardsManager.
     */
    public static class CardAddedEvent {
        private Card mCardSelio;

        public CardAddedEvent(Card card) {
            mCardSelio = card;
        }

        public Card getCardSelio() {
            return mCardSelio;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below and in setListeners, which
        // all look up views from it.
        setContentView(R.layout.activity_add_card);
        // The toolbar becomes the support action bar, which onCreateOptionsMenu later uses through
        // getSupportActionBar to show the Up arrow.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setListeners();
        // Input starts at the first-name field; the watchers later move focus from the card number
        // through month, year and security code to the zip code.
        findViewById(R.id.addcard_person_firstname).requestFocus();
    }

    /**
     * Wires the save button and one TextWatcher per card field. In every watcher only
     * afterTextChanged does any work; the other two callbacks are empty.
     */
    private void setListeners() {
        // Tapping the save layout runs saveCard, which stores nothing unless every field is filled
        // and the card validates.
        findViewById(R.id.add_card_save_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCard();
            }
        });
        ((EditText) findViewById(R.id.addcard_cardnumber_edittext)).addTextChangedListener(new
                                                                                                 TextWatcher() {

                                                                                                     // Belongs to this one watcher instance, so it only
                                                                                                     // blocks the spacing block in nested calls on the
                                                                                                     // card number field. It is true only while this
                                                                                                     // watcher is inserting spaces.
                                                                                                     private boolean lock = false;

                                                                                                     @Override
                                                                                                     public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                                                                     }

                                                                                                     @Override
                                                                                                     public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                                                                                                                   int i2) {

                                                                                                     }

                                                                                                     @Override
                                                                                                     public void afterTextChanged(Editable editable) {
                                                                                                         // A full 16-digit number in 4-4-4-4 groups is 16
                                                                                                         // digits plus 3 spaces, which is 19 characters, so
                                                                                                         // focus jumps to the expiration month. This check
                                                                                                         // runs for every brand, and also in the nested calls
                                                                                                         // caused by inserting a space.
                                                                                                         if (
                                                                                                                 editable
                                                                                                                         .length
                                                                                                                                 (
                                                                                                                                 )
                                                                                                                         >= 19) {
                                                                                                             findViewById
                                                                                                                     (
                                                                                                                             R
                                                                                                                                     .id
                                                                                                                                     .addcard_expiration_month_edittext
                                                                                                                     )
                                                                                                                     .requestFocus();
                                                                                                         }
                                                                                                         // From six characters on, the brand image is
                                                                                                         // refreshed on every change, so it follows later
                                                                                                         // edits to the number. loadCardImage removes spaces
                                                                                                         // and dashes before the lookup.
                                                                                                         if (
                                                                                                                 editable
                                                                                                                         .length
                                                                                                                                 (
                                                                                                                                 )
                                                                                                                         >= 6) {
                                                                                                             loadCardImage();
                                                                                                         }
                                                                                                         // Spacing runs only while the text is at most 17
                                                                                                         // characters; longer text is left as it is. The
                                                                                                         // nested call caused by an insertion still runs the
                                                                                                         // two checks above, but skips this block because
                                                                                                         // lock is set.
                                                                                                         if (
                                                                                                                 !lock
                                                                                                                         &&
                                                                                                                         editable
                                                                                                                                 .length
                                                                                                                                         (
                                                                                                                                         )
                                                                                                                                 <= 17) {
                                                                                                             // inserting spaces triggers this watcher again, so the lock guards against re-entry
                                                                                                             lock = true;

                                                                                                             // Picks one of two group layouts by comparing the
                                                                                                             // guessed brand with "American Express": groups of
                                                                                                             // four in the first branch, and 4-6-5 in the else
                                                                                                             // branch.
                                                                                                             if (
                                                                                                                     guessCardType
                                                                                                                             (
                                                                                                                             )
                                                                                                                             != "American Express"
                                                                                                                     ) {
                                                                                                                 // Spaces go at indexes 4, 9 and 14. The bound
                                                                                                                 // re-reads editable.length() on each pass, so an
                                                                                                                 // insertion extends the range. Example: typing the
                                                                                                                 // fifth digit of "12345" gives length 5; i=4 holds
                                                                                                                 // '5', so a space is inserted, giving "1234 5"; then
                                                                                                                 // i=9 is not below 6 and the loop ends.
                                                                                                                 for (
                                                                                                                         int
                                                                                                                                 i
                                                                                                                                 =
                                                                                                                                 4;
                                                                                                                         i
                                                                                                                                 <
                                                                                                                                 editable
                                                                                                                                         .length();
                                                                                                                         i
                                                                                                                                 +=
                                                                                                                                 5) {
                                                                                                                     // Since i is always below the current length, the
                                                                                                                     // charAt call inside insertSpace stays in range.
                                                                                                                     // Positions that already hold a space are left as
                                                                                                                     // they are.
                                                                                                                     insertSpace
                                                                                                                             (
                                                                                                                                     editable,
                                                                                                                                     i
                                                                                                                             );
                                                                                                                 }
                                                                                                             } else {

                                                                                                                 // An American Express number has 15 digits, which
                                                                                                                 // with two spaces makes 17 characters, so at that
                                                                                                                 // length focus moves to the expiration month.
                                                                                                                 if (
                                                                                                                         editable
                                                                                                                                 .length
                                                                                                                                         (
                                                                                                                                         )
                                                                                                                                 >= 17) {
                                                                                                                     findViewById
                                                                                                                             (
                                                                                                                                     R
                                                                                                                                             .id
                                                                                                                                             .addcard_expiration_month_edittext
                                                                                                                             )
                                                                                                                             .requestFocus();
                                                                                                                 }
                                                                                                                 // The first space goes after four digits. The strict
                                                                                                                 // test adds it only once a fifth character exists,
                                                                                                                 // for example "12345" becomes "1234 5".
                                                                                                                 if (
                                                                                                                         4
                                                                                                                                 <
                                                                                                                                 editable
                                                                                                                                         .length
                                                                                                                                                 (
                                                                                                                                                 )
                                                                                                                     ) {
                                                                                                                     insertSpace
                                                                                                                             (
                                                                                                                                     editable,
                                                                                                                                     4
                                                                                                                             );
                                                                                                                 }

                                                                                                                 // The second space sits at index 11, after the first
                                                                                                                 // space and six more digits. "1234 567890" is 11
                                                                                                                 // characters, so typing a twelfth turns "1234
                                                                                                                 // 5678901" into "1234 567890 1", and the full layout
                                                                                                                 // becomes "1234 567890 12345".
                                                                                                                 if (
                                                                                                                         11
                                                                                                                                 <
                                                                                                                                 editable
                                                                                                                                         .length
                                                                                                                                                 (
                                                                                                                                                 )
                                                                                                                     ) {
                                                                                                                     insertSpace
                                                                                                                             (
                                                                                                                                     editable,
                                                                                                                                     11
                                                                                                                             );
                                                                                                                 }

                                                                                                             }

                                                                                                             //the process has been completed and now, the lock is removed
                                                                                                             lock = false;
                                                                                                         }
                                                                                                     }

                                                                                                     // Inserts a space at position unless one is already
                                                                                                     // there. Running the loop again over text that
                                                                                                     // already has its spaces therefore leaves it
                                                                                                     // unchanged. Callers make sure position is below the
                                                                                                     // text length, as charAt requires.
                                                                                                     public void insertSpace(Editable editable, int position) {
                                                                                                         if (
                                                                                                                 editable.toString().charAt(position) != ' ') {
                                                                                                             editable.insert(position, " ");
                                                                                                         }
                                                                                                     }
                                                                                                 });
        ((EditText) findViewById(R.id.addcard_expiration_month_edittext)).addTextChangedListener(new
                                                                                                         TextWatcher() {
                                                                                                             @Override
                                                                                                             public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                                                                             }

                                                                                                             @Override
                                                                                                             public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                                                                                                                           int i2) {

                                                                                                             }

                                                                                                             @Override
                                                                                                             public void afterTextChanged(Editable editable) {
                                                                                                                 // Two characters fill the month, so focus moves on
                                                                                                                 // to the two-digit year field.
                                                                                                                 if (editable.length() >= 2) {
                                                                                                                     findViewById(R.id.addcard_expiration_year_edittext)
                                                                                                                             .requestFocus();
                                                                                                                 }
                                                                                                             }
                                                                                                         });
        ((EditText) findViewById(R.id.addcard_expiration_year_edittext)).addTextChangedListener(new
                                                                                                        TextWatcher() {
                                                                                                            @Override
                                                                                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                                                                            }

                                                                                                            @Override
                                                                                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                                                                                                                          int i2) {

                                                                                                            }

                                                                                                            @Override
                                                                                                            public void afterTextChanged(Editable editable) {
                                                                                                                // Two characters fill the year, for example "27",
                                                                                                                // which saveCard later turns into 2027; focus then
                                                                                                                // moves to the security code.
                                                                                                                if (editable.length() >= 2) {
                                                                                                                    findViewById(R.id.addcard_security_code_edittext)
                                                                                                                            .requestFocus();
                                                                                                                }
                                                                                                            }
                                                                                                        });
        ((EditText) findViewById(R.id.addcard_security_code_edittext)).addTextChangedListener(new
                                                                                                      TextWatcher() {
                                                                                                          @Override
                                                                                                          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                                                                          }

                                                                                                          @Override
                                                                                                          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                                                                          }

                                                                                                          @Override
                                                                                                          public void afterTextChanged(Editable editable) {
                                                                                                              // American Express needs four security code digits
                                                                                                              // and other brands need three. The required length
                                                                                                              // follows the brand guessed from the number field at
                                                                                                              // this moment, and once it is reached, focus moves
                                                                                                              // to the zip code.
                                                                                                              if ((editable.length() >= 4 && guessCardType().equals("American " +
                                                                                                                      "Express")) || (editable.length() >= 3 && !guessCardType()
                                                                                                                      .equals("American Express"))) {
                                                                                                                  findViewById(R.id.addcard_zipcode)
                                                                                                                          .requestFocus();
                                                                                                              }
                                                                                                          }
                                                                                                      });
    }

    /**
     * Builds a model Card from the number with spaces and dashes removed, using fixed values for
     * month 1, year 2099 and code "111". Only the number comes from the form; the card is then
     * asked for a drawable resource id.
     */
    private void loadCardImage() {
        com.ralmeto.adoosapp.models.Card temp = new com.ralmeto.adoosapp.models.Card(
                ((EditText) findViewById(R.id.addcard_cardnumber_edittext))
                        .getText()
                        .toString()
                        .replace(" ", "")
                        .replace("-", ""),
                1,
                2099,
                "111"
        );
        int id = temp.getImageResource();
        // When getImageResource returns -1, the image view is left untouched and keeps whatever
        // image it showed before.
        if (id != -1) {
            ((ImageView) findViewById(R.id.addcard_card_image)).setImageResource(id);
        }
    }

    /**
     * Asks Stripe's Card model for the brand name of the current number, cleaned the same way as
     * in loadCardImage; the other constructor arguments are fixed values. Both the number watcher
     * and the security code watcher call this on every change, so the guess always reflects the
     * latest digits.
     */
    private String guessCardType() {
        com.stripe.android.model.Card temp = new com.stripe.android.model.Card(
                ((EditText) findViewById(R.id.addcard_cardnumber_edittext))
                        .getText()
                        .toString()
                        .replace(" ", "")
                        .replace("-", ""),
                1,
                2099,
                "111"
        );
        return temp.getType();
    }

    private void saveCard() {
        EditText cardNumberEdittext, expirationMonthEditText, expirationYearEditText,
                securityCodeEditText, firstNameEdittext,
                lastNameEdittext, zipcodeEdittext;
        cardNumberEdittext = ((EditText) findViewById(R.id.addcard_cardnumber_edittext));
        expirationMonthEditText = ((EditText) findViewById(R.id.addcard_expiration_month_edittext));
        expirationYearEditText = ((EditText) findViewById(R.id.addcard_expiration_year_edittext));
        securityCodeEditText = ((EditText) findViewById(R.id.addcard_security_code_edittext));
        firstNameEdittext = ((EditText) findViewById(R.id.addcard_person_firstname));
        lastNameEdittext = ((EditText) findViewById(R.id.addcard_person_lastname));
        zipcodeEdittext = ((EditText) findViewById(R.id.addcard_zipcode));

        // checkField returns true for an empty field, so each negation means the field is filled.
        // The && chain stops at the first empty field, so each tap marks only that one field with
        // an error. The order is number, month, year, code, first name, last name, zip.
        if (!checkField(cardNumberEdittext) &&
                !checkField(expirationMonthEditText) &&
                !checkField(expirationYearEditText) &&
                !checkField(securityCodeEditText) &&
                !checkField(firstNameEdittext) &&
                !checkField(lastNameEdittext) &&
                !checkField(zipcodeEdittext)
                ) {
            // The number is passed as typed, spaces included, unlike the cleaned copy used for the
            // image. The year field holds two digits and gets "20" in front, so "27" becomes 2027.
            // Month and year are both read with Integer.parseInt.
            Card card = new Card(
                    cardNumberEdittext.getText().toString(),
                    Integer.parseInt(expirationMonthEditText.getText().toString()),
                    Integer.parseInt("20" + expirationYearEditText.getText().toString()),
                    securityCodeEditText.getText().toString(),
                    firstNameEdittext.getText().toString(),
                    lastNameEdittext.getText().toString(),
                    zipcodeEdittext.getText().toString()
            );
            // Only a card that passes validate is stored and announced. The card is added to
            // CardsManager before the event is posted, so subscribers reacting to the event can
            // already find it there, and finish comes last.
            if (card.validate()) {
                CardsManager.getInstance().addCard(card);
                EventBus.getDefault().post(new CardAddedEvent(card));
                finish();
            } else {
                // On invalid data the screen stays open with every field intact, so the user can
                // correct the input and tap save again.
                Toast.makeText(this, "Error: Invalid Data*", Toast
                        .LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when the field is empty, after marking it with the R.string.M6NJII error text;
     * false means it has content. Only the raw length is checked, so a field holding only spaces
     * counts as filled.
     */
    protected boolean checkField(EditText et) {
        if (et.getText().toString().length() <= 0) {
            et.setError(getString(R.string.M6NJII));
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates simple_menu and turns on the Up arrow; its android.R.id.home click is handled
        // in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like the back button and closes the screen without saving; any other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
