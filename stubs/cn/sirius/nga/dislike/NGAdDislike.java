/*
 * Stand-in for the NGA ad SDK's dislike: the callback of an ad that the user closes.
 */
package cn.sirius.nga.dislike;

public interface NGAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
