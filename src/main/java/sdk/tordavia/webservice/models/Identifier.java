package sdk.tordavia.webservice.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable identifier made of a type and a value.
 */
public class Identifier implements Parcelable {
	/**
	 * Identifier's type.
	 */
	public String Type;

	/**
	 * Identifier's value.
	 */
	public String Value;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Type);
		dest.writeString(Value);
	}

	public static final Parcelable.Creator<Identifier> CREATOR = new Parcelable.Creator<Identifier>() {
		@Override
		public Identifier createFromParcel(Parcel in) {
			return new Identifier(in);
		}

		@Override
		public Identifier[] newArray(int size) {
			return new Identifier[size];
		}
	};

	private Identifier(Parcel parcel) {
		this.Type = parcel.readString();
		this.Value = parcel.readString();
	}

	public Identifier() {
	}

	/**
	 * Determines whether a given identifier value is valid or not.
	 *
	 * @return true if the identifier value is valid; otherwise, false.
	 */
	public boolean isValidIdentifier() {
		if (this.Value == null || this.Value.trim().isEmpty()) {
			return false;
		}

		return true;
	}
}
