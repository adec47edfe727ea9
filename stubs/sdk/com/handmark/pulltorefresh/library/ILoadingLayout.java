// Stand-in for the pulltorefresh library (com.handmark.pulltorefresh.library, not served by any
// registry): the labels of the pull header and footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
