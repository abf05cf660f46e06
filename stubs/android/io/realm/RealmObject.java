// Stand-in for Realm's RealmObject (see Realm.java): the base class of stored models; rows are kept by
// reflection over the subclass's fields, so it holds nothing itself.
package io.realm;

public abstract class RealmObject {
}
