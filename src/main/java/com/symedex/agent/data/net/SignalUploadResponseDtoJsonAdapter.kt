/*
 * Converts SignalUploadResponseDto to and from JSON, with a required signalId and an optional
 * voiceNoteUploadUrl. fromJson clears bit 1 of a mask when the URL key is seen, and with that bit
 * cleared it calls the primary constructor. Otherwise it uses a cached reflective constructor that
 * receives the mask, so the URL parameter takes its default. toJson writes both keys through
 * separate non-null and nullable String adapters.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SignalUploadResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SignalUploadResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("signalId", "voiceNoteUploadUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "signalId")

  /**
   * A separate nullable adapter lets a JSON null for the URL be kept as null, whereas a null
   * signalId is turned into an unexpectedNull error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "voiceNoteUploadUrl")

  @Volatile
  private var constructorRef: Constructor<SignalUploadResponseDto>? = null

  /**
   * Capacity 45 is 21 prefix characters, 23 for the type name and 1 closing parenthesis.
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("SignalUploadResponseDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): SignalUploadResponseDto {
    var signalId: String? = null
    var voiceNoteUploadUrl: String? = null
    // Example: {"signalId":"a"} leaves mask0 at -1, so the reflective path runs; adding
    // "voiceNoteUploadUrl":null clears bit 1, giving 0xfffffffd (-3) and the direct constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          signalId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("signalId",
              "signalId", reader)
        }
        1 -> {
          voiceNoteUploadUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffd.toInt()) {
      return SignalUploadResponseDto(
          signalId = signalId ?: throw Util.missingProperty("signalId", "signalId", reader),
          voiceNoteUploadUrl = voiceNoteUploadUrl
      )
    } else {
      // Looked up on first need and stored in constructorRef; its parameters are signalId, the
      // URL, the int mask and a marker argument passed as null.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SignalUploadResponseDto> = this.constructorRef ?:
          SignalUploadResponseDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // signalId is validated here too, so a missing key throws missingProperty on either path.
      return localConstructor.newInstance(
          signalId ?: throw Util.missingProperty("signalId", "signalId", reader),
          voiceNoteUploadUrl,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SignalUploadResponseDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("signalId")
    stringAdapter.toJson(writer, value_.signalId)
    writer.name("voiceNoteUploadUrl")
    nullableStringAdapter.toJson(writer, value_.voiceNoteUploadUrl)
    writer.endObject()
  }
}
