/* Stand-in for the Google+ person model: an id, a display name and an optional image url. */
package com.google.android.gms.plus.model.people;

public final class Person {
	private final String id;
	private final String displayName;
	private final Image image;

	public Person(String id, String displayName, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.image = imageUrl == null ? null : new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean hasImage() {
		return image != null;
	}

	public Image getImage() {
		return image;
	}

	public static final class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
