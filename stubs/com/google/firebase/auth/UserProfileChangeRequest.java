// Stand-in for Firebase Authentication's UserProfileChangeRequest: the profile change applied by
// FirebaseUser.updateProfile in the in-process account store.
package com.google.firebase.auth;

public class UserProfileChangeRequest {
    private final String displayName;
    /** Distinguishes "set the name to null" from "leave the name alone". */
    final boolean displayNameSet;

    private UserProfileChangeRequest(Builder builder) {
        displayName = builder.displayName;
        displayNameSet = builder.displayNameSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * No setPhotoUri, unlike Firebase's Builder.
     */
    public static class Builder {
        private String displayName;
        private boolean displayNameSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.displayNameSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
