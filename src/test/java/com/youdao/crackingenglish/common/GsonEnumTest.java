/*
 * Checks the app's JSON form of its enums through three readers: the shared Gson, the enum creator
 * given a code, and the type adapter given JSON text.
 */
package com.youdao.crackingenglish.common;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.youdao.crackingenglish.common.gson.GsonEnumCreator;
import com.youdao.crackingenglish.common.gson.GsonEnumTypeAdapter;
import com.youdao.crackingenglish.common.gson.GsonInstance;
import com.youdao.crackingenglish.model.lesson.CapacityType;
import com.youdao.crackingenglish.model.user.Gender;

import org.junit.Test;

/** The app's JSON form of its enums: what is written reads back, by each way of reading. */
public class GsonEnumTest {

    @Test
    public void enumsReadBackWhatIsWritten() throws Exception {
        Gson gson = GsonInstance.INSTANCE.get();
        // Written and read by the same Gson, so the form only has to round-trip.
        assertEquals(CapacityType.GRAMMAR, gson.fromJson(gson.toJson(CapacityType.GRAMMAR), CapacityType.class));
        // The creator maps the code "2" to FEMALE.
        assertEquals(Gender.FEMALE, GsonEnumCreator.INSTANCE.create(Gender.class, "2"));
        // The adapter is made as an anonymous subclass so its Gender type argument stays in its
        // class; the input is a quoted JSON string.
        assertEquals(Gender.MALE, new GsonEnumTypeAdapter<Gender>() {}.fromJson("\"1\""));
    }
}
