// Stand-in for the MSA OAID SDK (com.bun.miitmdid) IdSupplier: the device ids a supplier hands over.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
