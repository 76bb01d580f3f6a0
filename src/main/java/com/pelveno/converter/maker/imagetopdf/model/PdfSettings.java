/*
 * Extends BaseSettings with PDF options: owner and user passwords, author, folder, an image path
 * list, and count, width, height and dpi, which start at zero. The constructor turns sorting and
 * auto-rotation off and sets margin to zero through the inherited setters.
 */
package com.pelveno.converter.maker.imagetopdf.model;

import java.util.ArrayList;

public class PdfSettings extends BaseSettings {

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    private String ownerPassword;
    private int count = 0;
    private int width = 0;
    private int height = 0;
    private int dpi = 0;
    private String author;
    private String userPassword;
    private ArrayList<String> imagePaths;
    private String folder;

    public PdfSettings() {
        setSorted(false);
        setAutoRotate(false);
        setMargin(0);
    }

    public String getOwnerPassword() {
        return ownerPassword;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public int getWidth() {
        return width;
    }

    public int getDpi() {
        return dpi;
    }

    public int getHeight() {
        return height;
    }

    public int getCount() {
        return count;
    }

    public String getAuthor() {
        return author;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getFolder() {
        return folder;
    }

    public void setOwnerPassword(String ownerPassword) {
        this.ownerPassword = ownerPassword;
    }


    /**
     * Stores the caller's list object itself, so later changes to that list show through
     * getImagePaths.
     */
    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
