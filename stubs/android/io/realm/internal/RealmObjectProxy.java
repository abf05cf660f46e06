// Stand-in for Realm's RealmObjectProxy (see io/realm/Realm.java): the interface of generated managed
// proxies. The replacement makes no proxies; the constructors of ChatInformation and ChatPartners only test for it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
