/*
 * Data model for a scanned word's translation. It holds a list of Results entries, each with a
 * property, example and translation string, and a list of Symbols entries, each with a symbol,
 * pronunciation and muti string. The outer bean only stores and returns the two lists.
 */
package com.obbelix.bangbang.scanword.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;
import java.util.List;

public class ScanWordTranslateBean extends BBObject {
    private List<Results> results;
    private List<Symbols> symbols;


    /**
     * Exposes the results field under the singular name result. The list is returned as stored and
     * is null until set.
     */
    public List<Results> getResult() {
        return results;
    }

    public void setResult(List<Results> result) {
        this.results = result;
    }

    public List<Symbols> getSymbols() {
        return symbols;
    }

    public void setSymbols(List<Symbols> symbols) {
        this.symbols = symbols;
    }

    /**
     * As a static nested type it holds no reference to an enclosing bean, so each entry can be
     * created and serialized on its own.
     */
    public static class Results implements Serializable {
        private String property;
        private String example;
        private String translation;

        public String getExample() {
            return example;
        }

        public String getProperty() {
            return property;
        }

        public String getTranslation() {
            return translation;
        }

        public void setExample(String example) {
            this.example = example;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public void setTranslation(String translation) {
            this.translation = translation;
        }

    }

    public static class Symbols implements Serializable {
        private String symbol;
        private String pronunciation;
        private String muti;

        public String getMuti() {
            return muti;
        }

        public String getPronunciation() {
            return pronunciation;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setMuti(String muti) {
            this.muti = muti;
        }

        public void setPronunciation(String pronunciation) {
            this.pronunciation = pronunciation;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }
    }


}
