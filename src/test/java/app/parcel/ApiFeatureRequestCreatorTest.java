/*
 * Checks ApiFeatureRequestCreator against the real ApiFeatureRequest under Robolectric. It covers
 * a round trip through a Parcel, skipping an unknown field id, rejecting a header whose length
 * disagrees with the data, and array creation. read rewinds a parcel and parses it, and bytes
 * serialises a request so that two requests can be compared byte for byte.
 */
package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiFeatureRequestCreatorTest {
	private static final List<Feature> FEATURES = Arrays.asList(new Feature("one", 1L), new Feature("two", 2L));

	private static ApiFeatureRequest read(Parcel parcel) {
		// writeToParcel leaves the position at the end of the data, so reading has to start again
		// from 0.
		parcel.setDataPosition(0);
		return (ApiFeatureRequest) new ApiFeatureRequestCreator().createFromParcel(parcel);
	}

	// The request has no getters for the flag and strings: its own writeToParcel shows them.
	private static byte[] bytes(ApiFeatureRequest request) {
		Parcel parcel = Parcel.obtain();
		request.writeToParcel(parcel, 0);
		return parcel.marshall();
	}

	@Test
	public void readsBackWhatTheRealClassWrote() {
		ApiFeatureRequest request = new ApiFeatureRequest(FEATURES, true, "first", "second");
		Parcel parcel = Parcel.obtain();
		request.writeToParcel(parcel, 0);
		ApiFeatureRequest back = read(parcel);
		assertEquals(FEATURES, back.getApiFeatures());
		// Equal bytes show that the flag and both strings survived the round trip, not only the
		// feature list.
		assertArrayEquals(bytes(request), bytes(back));
	}

	@Test
	public void skipsAnUnknownFieldId() {
		Parcel parcel = Parcel.obtain();
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		// Field 99 is written first, so the reader has to skip it before it reaches ids 1 to 4.
		SafeParcelWriter.writeString(parcel, 99, "unknown", false);
		SafeParcelWriter.writeTypedList(parcel, 1, FEATURES, false);
		SafeParcelWriter.writeBoolean(parcel, 2, true);
		SafeParcelWriter.writeString(parcel, 3, "first", false);
		SafeParcelWriter.writeString(parcel, 4, "second", false);
		// finishObjectHeader patches the payload length into the header that beginObjectHeader
		// opened.
		SafeParcelWriter.finishObjectHeader(parcel, start);
		assertArrayEquals(bytes(new ApiFeatureRequest(FEATURES, true, "first", "second")), bytes(read(parcel)));
	}

	@Test
	public void throwsWhenTheHeaderLengthDoesNotMatch() {
		Parcel parcel = Parcel.obtain();
		new ApiFeatureRequest(FEATURES, true, "first", "second").writeToParcel(parcel, 0);
		// The object header is the id word then the payload length; claim 4 bytes fewer.
		parcel.setDataPosition(4);
		// The length is read at position 4 and then overwritten there, so the header claims 4
		// bytes fewer than the fields really take.
		int length = parcel.readInt();
		parcel.setDataPosition(4);
		parcel.writeInt(length - 4);
		assertThrows(SafeParcelReader.ParseException.class, () -> read(parcel));
	}

	@Test
	public void newArrayHasTheGivenSize() {
		Object[] array = new ApiFeatureRequestCreator().newArray(3);
		// instanceof checks the array's runtime type, so a plain Object[] of length 3 would fail
		// here.
		assertTrue(array instanceof ApiFeatureRequest[]);
		assertEquals(3, array.length);
	}
}
