/*
 * Reads and writes SeedEventResponseDto as a JSON object holding one integer, openedEnrollments.
 * fromJson loops over the keys and decodes the matching one through a shared Int adapter, skipping
 * any others. It throws if the value is null or the key never appears. toJson requires a non-null
 * DTO and writes the single field.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SeedEventResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SeedEventResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("openedEnrollments")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "openedEnrollments")

  /**
   * Capacity 42 is 21 prefix characters, plus 20 for the type name, plus 1 closing parenthesis.
   */
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SeedEventResponseDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): SeedEventResponseDto {
    var openedEnrollments: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A decoded null throws unexpectedNull, and a key that is absent altogether is caught by
        // missingProperty after the loop, so zero is never assumed.
        0 -> {
          openedEnrollments = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("openedEnrollments",
              "openedEnrollments", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SeedEventResponseDto(
        openedEnrollments = openedEnrollments ?: throw
            Util.missingProperty("openedEnrollments", "openedEnrollments", reader)
    )
  }

  /**
   * Non-null input is required; callers wanting nullable output must wrap the adapter with
   * nullSafe, as the message says.
   */
  public override fun toJson(writer: JsonWriter, value_: SeedEventResponseDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("openedEnrollments")
    intAdapter.toJson(writer, value_.openedEnrollments)
    writer.endObject()
  }
}
