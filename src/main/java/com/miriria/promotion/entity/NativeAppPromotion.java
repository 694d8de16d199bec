/*
 * Carries one native app promotion entry: a toggle string, the promoted package, package lists and
 * image URLs. It can be passed between Android components as a Parcel, where writeToParcel and the
 * Parcel constructor must handle the five fields in the same order, and compareTo doubles as an
 * equality test over all of them.
 */
package com.miriria.promotion.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class NativeAppPromotion implements Parcelable, Comparable<NativeAppPromotion> {

    /**
     * Both strings start empty, so the equals calls in compareTo have a receiver when nothing else
     * sets them.
     */
    public String toggle = "", apppkg = "";
    public String[] showpkgs, hidepkgs, imageurls;

    /**
     * Gson builds replies through this, so a field the reply leaves out keeps its "" default.
     */
    public NativeAppPromotion() {
    }

    /**
     * Reads in the same order writeToParcel writes: toggle, apppkg, then the three arrays; an
     * array written as null comes back as null.
     */
    protected NativeAppPromotion(Parcel in) {
        toggle = in.readString();
        apppkg = in.readString();
        showpkgs = in.createStringArray();
        hidepkgs = in.createStringArray();
        imageurls = in.createStringArray();
    }

    public static final Creator<NativeAppPromotion> CREATOR = new Creator<NativeAppPromotion>() {
        @Override
        public NativeAppPromotion createFromParcel(Parcel in) {
            return new NativeAppPromotion(in);
        }

        @Override
        public NativeAppPromotion[] newArray(int size) {
            return new NativeAppPromotion[size];
        }
    };

    /**
     * Compare data field is equal: 1 when all fields are equal, else 0.
     */
    @Override
    public int compareTo(NativeAppPromotion another) {
        return !(another == null
                || !toggle.equals(another.toggle)
                || !apppkg.equals(another.apppkg)
                || !compareArray(showpkgs, another.showpkgs)
                || !compareArray(hidepkgs, another.hidepkgs)
                || !compareArray(imageurls, another.imageurls)) ? 1 : 0;
    }

    /**
     * Compare two arrays are equal?
     */
    private boolean compareArray(String[] target, String[] another) {
        // Two null arrays count as equal and exactly one null counts as unequal; otherwise the
        // lists compare element by element in order, so {a, b} against {b, a} gives false.
        if (target == null && another == null) {
            return true;
        } else if (another != null && target == null) {
            return false;
        } else if (another == null) {
            return false;
        }
        List<String> thisSet = Arrays.asList(target);
        List<String> anotherSet = Arrays.asList(another);
        return thisSet.equals(anotherSet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toggle);
        dest.writeString(apppkg);
        dest.writeStringArray(showpkgs);
        dest.writeStringArray(hidepkgs);
        dest.writeStringArray(imageurls);
    }

}
