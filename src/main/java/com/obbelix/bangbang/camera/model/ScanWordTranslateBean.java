/*
 * Carries a list of translation entries and a list of symbol entries across an Android Parcel, and
 * holds them as plain lists otherwise. writeToParcel writes the result list and then the symbol
 * list, and the Parcel constructor reads them back in that same order. Each nested entry class
 * flattens itself to three strings in a fixed order, and its CREATOR rebuilds it from them. The
 * Parcel code and the CREATOR objects must stay in step: if one side changes the order or the
 * field count, entries come back with their fields shifted.
 */
package com.obbelix.bangbang.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanWordTranslateBean extends BBObject implements Parcelable {
    /**
     * Stays null until a setter or the Parcel constructor fills it in. The getters return this
     * list object itself, so callers share it and can change it.
     */
    private List<Results> result;
    private List<Symbols> symbols;

    public ScanWordTranslateBean() {
    }

    /**
     * The Parcel holds each list element as a Parcelable tagged with its class, so readList needs
     * the nested class's loader to find its CREATOR. A list that was written as null arrives as a
     * length of -1 and is read back as an empty list, not as null.
     */
    protected ScanWordTranslateBean(Parcel in) {
        result = new ArrayList<Results>();
        in.readList(result,Results.class.getClassLoader());
        symbols = new ArrayList<Symbols>();
        in.readList(symbols,Symbols.class.getClassLoader());
    }

    /**
     * One translation entry with three strings. When it sits in a list, writeValue checks for
     * Parcelable before Serializable, so it is written through writeToParcel.
     */
    public static class Results implements android.os.Parcelable, Serializable {
        private String property;
        private String example;
        private String translation;

        public Results() {
        }

        /**
         * Reads fields in the order writeToParcel writes them: property, example, translation. A
         * string written as null is read back as null.
         */
        protected Results(Parcel in) {
            property = in.readString();
            example = in.readString();
            translation = in.readString();
        }

        /**
         * createFromParcel and newArray only forward to readResults and newResultsArray, and
         * nothing else in this code calls those two helpers.
         */
        public static final android.os.Parcelable.Creator<Results> CREATOR = new android.os.Parcelable.Creator<Results>() {
            public Results readResults(Parcel in) {
                return new Results(in);
            }

            public Results[] newResultsArray(int size) {
                return new Results[size];
            }

            @Override
            public Results createFromParcel(Parcel in) {
                return readResults(in);
            }

            @Override
            public Results[] newArray(int size) {
                return newResultsArray(size);
            }
        };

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

        /**
         * Returns zero because the contents hold no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(property);
            dest.writeString(example);
            dest.writeString(translation);
        }
    }
    public static class Symbols implements android.os.Parcelable, Serializable {
        private String symbol;
        private String muti;
        private String pronunciation;

        public Symbols() {
        }

        /**
         * Reads fields in the order writeToParcel writes them: symbol, muti, pronunciation.
         */
        protected Symbols(Parcel in) {
            this.symbol = in.readString();
            this.muti = in.readString();
            this.pronunciation = in.readString();
        }

        public static final android.os.Parcelable.Creator<Symbols> CREATOR = new android.os.Parcelable.Creator<Symbols>() {
            public Symbols readSymbols(Parcel in) {
                return new Symbols(in);
            }

            public Symbols[] newSymbolsArray(int size) {
                return new Symbols[size];
            }

            @Override
            public Symbols createFromParcel(Parcel source) {
                return readSymbols(source);
            }

            @Override
            public Symbols[] newArray(int size) {
                return newSymbolsArray(size);
            }
        };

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.symbol);
            dest.writeString(this.muti);
            dest.writeString(this.pronunciation);
        }
    }

    public List<Results> getResult() {
        return result;
    }

    public List<Symbols> getSymbols() {
        return symbols;
    }

    public void setResult(List<Results> result) {
        this.result = result;
    }

    public void setSymbols(List<Symbols> symbols) {
        this.symbols = symbols;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes the list size and then each element with its class tag. The
        // constructor's two readList calls depend on result being written first.
        dest.writeList(result);
        dest.writeList(symbols);
    }

    /**
     * Rebuilds the bean through readBean, which calls the protected Parcel constructor. newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<ScanWordTranslateBean> CREATOR = new Creator<ScanWordTranslateBean>() {
        @Override
        public ScanWordTranslateBean createFromParcel(Parcel source) {
            return readBean(source);
        }

        @Override
        public ScanWordTranslateBean[] newArray(int size) {
            return newBeanArray(size);
        }

        public ScanWordTranslateBean readBean(Parcel in) {
            return new ScanWordTranslateBean(in);
        }
        public ScanWordTranslateBean[] newBeanArray(int size) {
            return new ScanWordTranslateBean[size];
        }
    };


}
