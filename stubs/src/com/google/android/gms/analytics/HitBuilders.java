// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders: builds a hit as a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	protected static class HitBuilder<T extends HitBuilder<T>> {
		protected final Map<String, String> hit = new HashMap<>();

		@SuppressWarnings("unchecked")
		protected T set(String key, String value) {
			hit.put(key, value);
			return (T) this;
		}

		/**
		 * Stores the whole URL under one key; the library parses the campaign parameters out of
		 * it.
		 */
		public T setCampaignParamsFromUrl(String url) {
			return set("&cu", url);
		}

		public Map<String, String> build() {
			return new HashMap<>(hit);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}
	}
}
