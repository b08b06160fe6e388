// Stands in for Realm's io.realm.RealmList: a list field of a model; a stored copy holds copies of the elements.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
