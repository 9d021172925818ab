/*
 * Holds one list row for PersonAdapter: name and surname strings, two drawable resource ids and an
 * index string. All are set only in the constructor, and the getters simply read them back.
 */
package com.garmemex.app.smartpharma;

/**
 * Row data for PersonAdapter. photoRes and photo2 are passed to setImageResource.
 */
public class Person {
    private String name;
    private String surname;
    private int photoRes;
    private int photo2;
    private String index;

    public Person(String name, String surname, int photoRes, int photo2, String index) {
        this.name = name;
        this.surname = surname;
        this.photoRes = photoRes;
        this.photo2 = photo2;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public int getPhotoRes() {
        return photoRes;
    }

    public int getPhoto2() {
        return photo2;
    }

    public String getIndex() {
        return index;
    }

}
