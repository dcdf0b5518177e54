// Stand-in for the ConvenientBanner library's holder.CBViewHolderCreator, written for this project: only what the app calls.
package com.bigkoo.convenientbanner.holder;

/**
 * 每一页新建一个 Holder。
 */
public interface CBViewHolderCreator<H extends Holder<?>> {
    H createHolder();
}
