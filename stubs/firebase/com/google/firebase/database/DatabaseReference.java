// Stand-in for the Firebase Realtime Database's reference type: the app only holds one, calling none of its members.
package com.google.firebase.database;

public class DatabaseReference {
}
