/*
 * A level's id, name, description, image URL and an optional property map, made Parcelable so a
 * level can be passed between Android components. Both Level and its nested PropertyMapEntity
 * write fields to a Parcel and read them back in their constructors. The write and read sequences
 * must list the same fields in the same order, or every later field is misread. isOnline turns the
 * property map's int flag into a boolean and treats a missing map as offline.
 */
package com.youdao.crackingenglish.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

public class Level implements Parcelable {
	private int levelId;
	private String name;
	private String description;
	private String imageUrl;
	private PropertyMapEntity propertyMap;

	public int getLevelId() {
		return levelId;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public PropertyMapEntity getPropertyMap() {
		return propertyMap;
	}

	/**
	 * A null map gives false. Any non-zero flag counts as online, so 1 or -1 both give true and
	 * only 0 gives false.
	 */
	public boolean isOnline(){
		return propertyMap != null && propertyMap.isOnline != 0;
	}

	public void setPropertyMap(PropertyMapEntity propertyMap) {
		this.propertyMap = propertyMap;
	}

	/**
	 * Separately Parcelable so Level can embed it with writeParcelable and restore it with
	 * readParcelable.
	 */
	public static class PropertyMapEntity implements Parcelable {

		private String onlineDesc;
		/**
		 * Held as an int rather than a boolean; Level.isOnline performs the conversion.
		 */
		private int isOnline;

		public String getOnlineDesc() {
			return onlineDesc;
		}

		public void setOnlineDesc(String onlineDesc) {
			this.onlineDesc = onlineDesc;
		}

		public int getIsOnline() {
			return isOnline;
		}

		public void setIsOnline(int isOnline) {
			this.isOnline = isOnline;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Writes onlineDesc first and then isOnline; the Parcel constructor below must read
			// them in exactly this order.
			out.writeString(this.onlineDesc);
			out.writeInt(this.isOnline);
		}

		public PropertyMapEntity() {
		}

		protected PropertyMapEntity(Parcel in) {
			this.onlineDesc = in.readString();
			this.isOnline = in.readInt();
		}

		/**
		 * Android locates this static field by name when rebuilding the object, so it must stay
		 * public static final and named CREATOR.
		 */
		public static final Creator<PropertyMapEntity> CREATOR = new Creator<PropertyMapEntity>() {
			@Override
			public PropertyMapEntity createFromParcel(Parcel source) {
				return new PropertyMapEntity(source);
			}

			@Override
			public PropertyMapEntity[] newArray(int size) {
				return new PropertyMapEntity[size];
			}
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is levelId, name, description, imageUrl and then propertyMap, mirrored by
		// Level(Parcel). Subclasses such as LevelUnit append after these fields.
		dest.writeInt(this.levelId);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.imageUrl);
		// writeParcelable also records the object's class name, and it copes with a null
		// propertyMap, which readParcelable later returns as null.
		dest.writeParcelable(this.propertyMap, flags);
	}

	/**
	 * A no-argument constructor so instances can be created empty and filled through the setters.
	 */
	public Level() {
	}

	protected Level(Parcel in) {
		this.levelId = in.readInt();
		this.name = in.readString();
		this.description = in.readString();
		this.imageUrl = in.readString();
		// The class loader is needed to resolve the class name that writeParcelable stored.
		this.propertyMap = in.readParcelable(PropertyMapEntity.class.getClassLoader());
	}

	public static final Parcelable.Creator<Level> CREATOR = new Parcelable.Creator<Level>() {
		@Override
		public Level createFromParcel(Parcel source) {
			return new Level(source);
		}

		@Override
		public Level[] newArray(int size) {
			return new Level[size];
		}
	};
}
