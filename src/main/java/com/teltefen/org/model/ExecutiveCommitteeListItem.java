package com.teltefen.org.model;

/**
 * One committee member. ComitteeFragment passes three texts that it always leaves empty; nothing
 * reads them, so they are not kept.
 */
public class ExecutiveCommitteeListItem {

    private String id, name, contact, image, email, designation;

    public ExecutiveCommitteeListItem(String id, String name, String empty1, String empty2, String contact,
                                      String image, String empty3, String email, String designation) {
        this.id = id;
        this.name = name;
        this.contact = contact;
        this.image = image;
        this.email = email;
        this.designation = designation;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getImage() {
        return image;
    }

    public String getEmail() {
        return email;
    }

    public String getDesignation() {
        return designation;
    }
}
