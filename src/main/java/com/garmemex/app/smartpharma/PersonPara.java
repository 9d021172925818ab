/*
 * Holds one row for PersonAdapterPara: three text lines, one drawable resource id and an index
 * string. All are assigned only in the constructor and exposed through read-only getters.
 */
package com.garmemex.app.smartpharma;

/**
 * Row data for PersonAdapterPara: three text lines, one image resource id and an index.
 */
public class PersonPara {
    private String name;
    private String surname;
    private int photoRes;
    private String riga3;
    private String index;

    public PersonPara(String name, String surname, int photoRes, String riga3, String index) {
        this.name = name;
        this.surname = surname;
        this.photoRes = photoRes;
        this.riga3 = riga3;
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

    public String getRiga3() {
        return riga3;
    }

    public String getIndex() {
        return index;
    }
}
