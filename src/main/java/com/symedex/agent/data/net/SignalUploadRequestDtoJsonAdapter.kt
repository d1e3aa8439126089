/*
 * Maps SignalUploadRequestDto to and from JSON with three required strings and an optional
 * Boolean, hasVoiceNote. fromJson records in a bit mask whether hasVoiceNote appeared. If it did,
 * the primary constructor is called directly. If not, a reflective constructor taking the mask and
 * a marker is used, so the class's own default for that parameter applies. That constructor is
 * looked up once and cached in a volatile field shared across calls, and toJson writes all four
 * fields in fixed order.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SignalUploadRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SignalUploadRequestDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("callerPhone", "callAt",
      "agentTopicLabel", "hasVoiceNote")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "callerPhone")

  /**
   * Boolean::class.javaObjectType asks for the boxed type, so a JSON null decodes to null instead
   * of failing.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasVoiceNote")

  /**
   * Volatile so that a constructor found on one thread is seen by others; a race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SignalUploadRequestDto>? = null

  /**
   * Capacity 44 is 21 prefix characters, 22 for the type name and 1 closing parenthesis.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("SignalUploadRequestDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): SignalUploadRequestDto {
    var callerPhone: String? = null
    var callAt: String? = null
    var agentTopicLabel: String? = null
    var hasVoiceNote: Boolean? = null
    // All bits start set; bit 3, the fourth parameter's position, is cleared once hasVoiceNote is
    // read, even when its value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          callerPhone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("callerPhone",
              "callerPhone", reader)
        }
        1 -> {
          callAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("callAt", "callAt",
              reader)
        }
        2 -> {
          agentTopicLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agentTopicLabel",
              "agentTopicLabel", reader)
        }
        3 -> {
          hasVoiceNote = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bit 3 of -1 gives 0xfffffff7, so equality means the only defaultable parameter was
    // supplied and the plain constructor can run.
    if (mask0 == 0xfffffff7.toInt()) {
      return SignalUploadRequestDto(
          callerPhone = callerPhone ?: throw Util.missingProperty("callerPhone", "callerPhone",
              reader),
          callAt = callAt ?: throw Util.missingProperty("callAt", "callAt", reader),
          agentTopicLabel = agentTopicLabel ?: throw Util.missingProperty("agentTopicLabel",
              "agentTopicLabel", reader),
          hasVoiceNote = hasVoiceNote
      )
    } else {
      // The signature adds an int mask and a marker type after the four fields; the mask tells
      // that constructor which parameters to default, here only hasVoiceNote when bit 3 is still
      // set.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SignalUploadRequestDto> = this.constructorRef ?:
          SignalUploadRequestDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Boolean::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // The required strings are still checked before the reflective call, so a missing
      // callerPhone fails the same way on both paths.
      return localConstructor.newInstance(
          callerPhone ?: throw Util.missingProperty("callerPhone", "callerPhone", reader),
          callAt ?: throw Util.missingProperty("callAt", "callAt", reader),
          agentTopicLabel ?: throw Util.missingProperty("agentTopicLabel", "agentTopicLabel",
              reader),
          hasVoiceNote,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SignalUploadRequestDto?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("callerPhone")
    stringAdapter.toJson(writer, value_.callerPhone)
    writer.name("callAt")
    stringAdapter.toJson(writer, value_.callAt)
    writer.name("agentTopicLabel")
    stringAdapter.toJson(writer, value_.agentTopicLabel)
    writer.name("hasVoiceNote")
    nullableBooleanAdapter.toJson(writer, value_.hasVoiceNote)
    writer.endObject()
  }
}
