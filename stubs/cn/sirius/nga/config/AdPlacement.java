/*
 * Stand-in for the NGA ad SDK's ad placement: the code id of the ad slot.
 */
package cn.sirius.nga.config;

public class AdPlacement {
    private final String codeId;

    private AdPlacement(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /** The placeholder ad takes the size of the view it is put in, so the size is not kept. */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdPlacement build() {
            return new AdPlacement(codeId);
        }
    }
}
