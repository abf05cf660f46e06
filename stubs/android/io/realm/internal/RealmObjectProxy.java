// Stand-in for Realm's RealmObjectProxy (see io/realm/Realm.java): the interface of generated managed
// proxies. The replacement makes no proxies; ChatInformation's constructor only tests for it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
