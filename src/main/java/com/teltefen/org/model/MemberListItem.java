/*
 * Immutable holder for one member. The constructor's argument order is the members table's column
 * order, which MembersDbAdapter reads by index.
 */
package com.teltefen.org.model;

/**
 * One authenticated member of the E-Directory.
 */
public class MemberListItem {

    /**
     * cell is the number the list shows, searches and calls; cell2 is only stored.
     */
    private String name, cell, cell2, email, education, image;

    public MemberListItem(String name, String cell, String cell2, String email, String education, String image) {
        this.name = name;
        this.cell = cell;
        this.cell2 = cell2;
        this.email = email;
        this.education = education;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getCell() {
        return cell;
    }

    public String getCell2() {
        return cell2;
    }

    public String getEmail() {
        return email;
    }

    public String getEducation() {
        return education;
    }

    public String getImage() {
        return image;
    }
}
