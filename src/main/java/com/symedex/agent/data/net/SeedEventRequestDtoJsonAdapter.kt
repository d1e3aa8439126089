/*
 * Converts SeedEventRequestDto to and from a JSON object with two required string fields,
 * seedFromPhone and callAt. fromJson matches each key against a fixed option table and reads its
 * value through one shared String adapter. It skips unknown keys and builds the DTO only after the
 * closing brace. toJson writes both fields in a fixed order.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SeedEventRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SeedEventRequestDto>() {
  /**
   * The index order here is what selectName returns: 0 for seedFromPhone, 1 for callAt, and -1 for
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("seedFromPhone", "callAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "seedFromPhone")

  /**
   * Capacity 41 is the exact length of the result: 21 characters of prefix, 19 of type name and 1
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("SeedEventRequestDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): SeedEventRequestDto {
    var seedFromPhone: String? = null
    var callAt: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws at once, while an absent key is caught only after the loop;
        // a repeated key keeps its last value.
        0 -> {
          seedFromPhone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seedFromPhone",
              "seedFromPhone", reader)
        }
        1 -> {
          callAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("callAt", "callAt",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both presence checks run after endObject, so a missing field is reported once the whole
    // object has been consumed.
    return SeedEventRequestDto(
        seedFromPhone = seedFromPhone ?: throw Util.missingProperty("seedFromPhone",
            "seedFromPhone", reader),
        callAt = callAt ?: throw Util.missingProperty("callAt", "callAt", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SeedEventRequestDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("seedFromPhone")
    stringAdapter.toJson(writer, value_.seedFromPhone)
    writer.name("callAt")
    stringAdapter.toJson(writer, value_.callAt)
    writer.endObject()
  }
}
