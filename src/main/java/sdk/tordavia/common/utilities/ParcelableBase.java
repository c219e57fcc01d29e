package sdk.tordavia.common.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Parcelable whose parcel layout is made from the instance fields that the subclasses declare
 * (static and transient fields left out), written in a fixed order: from the topmost subclass
 * down, each class's fields by name. Field values must be types {@link Parcel#writeValue} takes.
 */
public abstract class ParcelableBase implements Parcelable {

	protected ParcelableBase() {
	}

	protected ParcelableBase(Parcel in) {
		ClassLoader loader = getClass().getClassLoader();
		try {
			for (Field field : parcelFields()) {
				Object value = in.readValue(loader);
				if (value != null || !field.getType().isPrimitive()) {
					field.set(this, value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			for (Field field : parcelFields()) {
				dest.writeValue(field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private List<Field> parcelFields() {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = getClass(); c != ParcelableBase.class; c = c.getSuperclass()) {
			classes.add(0, c);
		}
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c : classes) {
			Field[] declared = c.getDeclaredFields();
			Arrays.sort(declared, new Comparator<Field>() {
				@Override
				public int compare(Field a, Field b) {
					return a.getName().compareTo(b.getName());
				}
			});
			for (Field field : declared) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
