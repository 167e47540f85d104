/*
 * Holds only an enum of asset kinds: smile and card shirt collections.
 */
package com.pelmelin.uicontrollers;

/** Kinds of assets a row shows. */
public class AssetsController {
    public enum ASSET_TYPE {
        COLL_SMILE,
        COLL_SHIRT
    }
}
