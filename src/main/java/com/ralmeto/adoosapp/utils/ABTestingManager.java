/*
 * Keeps a process-wide registry of A/B tests, each with weighted alternatives, and keeps one
 * chosen alternative per test across launches by saving it in private preferences. initialize must
 * run first, because every other static method dereferences the preferences, test map and listener
 * list it creates. addTest registers a test and then either restores the alternative saved as JSON
 * under the test's name, or draws one by cumulative probability and hands it to
 * setSelectedAlternativeForTest, which notifies listeners and saves it. getAltenativeFromTest then
 * reads the chosen name back by test name.
 */
package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ABTestingManager {

    public static final String TAG="ABTestingManager";
    private static SharedPreferences mPref;

    private static Context mContext;
    /**
     * Keyed by test name, so adding a second test with the same name replaces the first in memory.
     */
    private static HashMap<String, ABTest> mTests;

    /**
     * Listeners are told only about fresh draws made after they are added; a restored choice
     * triggers no callback.
     */
    private static List<ABSetListener> mListeners;
    public interface ABSetListener{
        void setTestData(ABTest test);
    }

    public static void initialize(Context context){
        mContext = context.getApplicationContext();
        mPref = mContext.getSharedPreferences("ABTest", Context.MODE_PRIVATE);
        mTests = new HashMap<>();
        mListeners = new ArrayList<>();
        Log.d(TAG, "ABTestingManager Initialized");
    }

    public static HashMap<String, ABTest> getTests(){
        return mTests;
    }

    public static void addTest(ABTest test){
        // The test is registered before the saved choice is read, so it is findable even if it
        // ends up with no selected alternative.
        mTests.put(test.getName(), test);

        String jsonSavedTest = mPref.getString(test.getName(), "");

        if (jsonSavedTest.isEmpty()){
            Log.d(TAG, "-ABTest: " + test.getName() + " is being initializing");
            double randomProbability = Math.random();
            double cumulate = 0;

            for (ABAlternative ab: test.getAlternatives()){
                // Each alternative owns the range from the running total to the total plus its
                // probability, with both ends inclusive. With weights 0.3 and 0.7, a draw of 0.5
                // fails 0 to 0.3, then matches 0.3 to 1.0 and picks the second alternative; a draw
                // of exactly 0.3 picks the first. If no range matches, no alternative is selected
                // and nothing is saved.
                if (randomProbability >= cumulate && randomProbability <= (cumulate+ ab.getProbability())){
                    setSelectedAlternativeForTest(test, ab);
                    break;
                }
                cumulate+=ab.getProbability();
            }
        }else{
            // The restored alternative is a new object built from JSON, not one of the test's own
            // alternatives; ABAlternative.equals compares only names, so it still matches an
            // original with the same name.
            ABTest savedTest = new Gson().fromJson(new JsonParser().parse(jsonSavedTest),ABTest.class);

            test.setSelectedAlternative(savedTest.getSelectedAlternative());

            Log.d(TAG, "Selected Alternative: " + savedTest.getSelectedAlternative().getName() + " was loaded.");
        }

        Log.i(TAG, "-ABTest: " + test.getName() + " is loaded.");
    }

    public static String getAltenativeFromTest(String testName){
        // Throws NullPointerException if the name was never added or the test has no selected
        // alternative.
        return getTests().get(testName).getSelectedAlternative().getName();
    }

    protected static void setSelectedAlternativeForTest(ABTest test, ABAlternative selected){
        Log.d(TAG, "-ABTest: " + test.getName() + " -Alternative: " + selected.getName() + " was chosen.");

        test.setSelectedAlternative(selected);

        // Listeners run before the choice is written, so an exception thrown by a listener escapes
        // before anything is saved.
        for (ABSetListener l: mListeners)
            l.setTestData(test);

        mPref.edit().putString(
                test.getName(),
                new Gson().toJson(test)).apply();
    }

    public static void addListener(ABSetListener listener){
        mListeners.add(listener);
    }

    public static class ABTest implements Serializable {
        private final String mName;
        private final List<ABAlternative> mAlternatives;
        private ABAlternative mSelectedAlternative;

        public ABTest(String name, ABAlternative ... alternatives){
            this.mName=name;
            this.mAlternatives = Arrays.asList(alternatives);
            this.mSelectedAlternative=null;

            BigDecimal sum=BigDecimal.ZERO;
            for (ABAlternative a: alternatives){
                sum= sum.add(BigDecimal.valueOf(a.getProbability()));
            }

            // BigDecimal.valueOf goes through the double's decimal string, so weights such as 0.1,
            // 0.2 and 0.7 add to exactly 1. compareTo ignores scale, so 1.0 counts as equal to 1.
            if (sum.compareTo(BigDecimal.ONE) != 0) throw new IllegalStateException("La suma de las probabilidades es distinto a 1");
        }

        public String getName() {
            return mName;
        }

        public List<ABAlternative> getAlternatives() {
            return mAlternatives;
        }

        public void setSelectedAlternative(ABAlternative selectedAlternative){
            this.mSelectedAlternative = selectedAlternative;
        }

        public ABAlternative getSelectedAlternative(){
            return mSelectedAlternative;
        }
    }

    public static class ABAlternative implements Serializable{
        private final String mName;
        private final double mProbability;

        public ABAlternative(String name, double probability){
            this.mName = name;
            this.mProbability = probability;
        }

        public String getName() {
            return mName;
        }

        public double getProbability() {
            return mProbability;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ABAlternative)) return false;
            String otherName = ((ABAlternative) obj).getName();
            // Equality depends on the name alone, and two null names count as equal.
            return mName == null ? otherName == null : mName.equals(otherName);
        }
    }

}
