package com.zendesk.sdk.model.access;

/**
 * Stand-in for the support desk's anonymous user identity.
 */
public class AnonymousIdentity {
    private final String nameIdentifier;

    private AnonymousIdentity(String nameIdentifier) {
        this.nameIdentifier = nameIdentifier;
    }

    public static class Builder {
        private String nameIdentifier;

        public Builder withNameIdentifier(String nameIdentifier) {
            this.nameIdentifier = nameIdentifier;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(nameIdentifier);
        }
    }
}
