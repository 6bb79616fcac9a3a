// Stand-in for Firebase Dynamic Links' DynamicLink and its builders (no registry serves the
// Firebase SDK): the link is built locally as the long Dynamic Link form
// <domainUriPrefix>/?link=...&apn=...&amv=...&ibi=...&isi=...&imv=...&st=...&sd=...&si=...
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {

        private Uri link;
        private String domainUriPrefix;
        private final Map<String, String> params = new LinkedHashMap<>();

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            params.putAll(parameters.params);
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            params.putAll(parameters.params);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            params.putAll(parameters.params);
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null) throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix().");
            Uri.Builder b = Uri.parse(domainUriPrefix).buildUpon().path("/");
            if (link != null) b.appendQueryParameter("link", link.toString());
            for (Map.Entry<String, String> e : params.entrySet()) b.appendQueryParameter(e.getKey(), e.getValue());
            return new DynamicLink(b.build());
        }

        /** No link service here: the "short" link is the long link itself. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri longLink = buildDynamicLink().getUri();
            // Unlike the real call, which asks the link service over the network, this task is
            // already complete and never fails.
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return longLink;
                }
            });
        }
    }

    public static final class AndroidParameters {

        final Map<String, String> params = new LinkedHashMap<>();

        private AndroidParameters() {
        }

        public static final class Builder {
            private final AndroidParameters p = new AndroidParameters();

            /**
             * The real builder also has a no-argument form that takes the calling app's package
             * name; this stub always needs it passed in.
             */
            public Builder(String packageName) {
                p.params.put("apn", packageName);
            }

            public Builder setMinimumVersion(int minimumVersion) {
                p.params.put("amv", String.valueOf(minimumVersion));
                return this;
            }

            public AndroidParameters build() {
                return p;
            }
        }
    }

    public static final class IosParameters {

        final Map<String, String> params = new LinkedHashMap<>();

        private IosParameters() {
        }

        public static final class Builder {
            private final IosParameters p = new IosParameters();

            public Builder(String bundleId) {
                p.params.put("ibi", bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                p.params.put("isi", appStoreId);
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                p.params.put("imv", minimumVersion);
                return this;
            }

            public IosParameters build() {
                return p;
            }
        }
    }

    public static final class SocialMetaTagParameters {

        final Map<String, String> params = new LinkedHashMap<>();

        private SocialMetaTagParameters() {
        }

        public static final class Builder {
            private final SocialMetaTagParameters p = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                p.params.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                p.params.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                p.params.put("si", imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return p;
            }
        }
    }
}
