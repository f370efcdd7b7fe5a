/*
 * Plain holder for one contact's fields as received from the server.
 */
package com.sydaza.contactsync;

class ContactItem {
    String id;
    String name;
    String phone;
    String email;
}
