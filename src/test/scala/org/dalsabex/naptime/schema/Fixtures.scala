/*
 * Holds the shared fixtures. One codec serves the JSON helpers, and the courses resource has a get
 * handler and a byInstructor finder that takes courseId and limit. Every record here is built
 * once, when the object starts, and the tests share the same instances.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.codec.JacksonDataCodec
import org.dalsabex.courier.templates.DataTemplates.DataConversion.SetReadOnly

/**
 * A resource described as a caller would, and the JSON helpers the tests share.
 */
object Fixtures {
  val codec = new JacksonDataCodec

  def json(text: String): DataMap = codec.stringToMap(text)

  /**
   * Writes the map to a JSON string and parses it again, giving a fresh map that holds only what
   * JSON keeps.
   */
  def roundTrip(data: DataMap): DataMap = codec.stringToMap(codec.mapToString(data))

  /** A writable copy of data, to take a field out of or put a bad one in. */
  def editable(data: DataMap): DataMap = new DataMap(data)

  val courseId = Parameter(name = "courseId", `type` = "string", attributes = AttributeArray.empty, required = true)
  val limit = Parameter(name = "limit", `type` = "int", attributes = AttributeArray.empty, default = Some(ArbitraryValue.IntMember(10)))
  val get = Handler(kind = HandlerKind.GET, name = "get", parameters = ParameterArray.empty, attributes = AttributeArray.empty)
  /**
   * The finder takes both parameters and names a custom output body type, so it covers more
   * optional fields than get.
   */
  val byInstructor = Handler(kind = HandlerKind.FINDER, name = "byInstructor", parameters = ParameterArray(courseId, limit),
    customOutputBodyType = Some("org.example.Page"), attributes = AttributeArray.empty)
  /**
   * The attribute value is parsed JSON made read-only in place before wrapping.
   */
  val doc = Attribute("doc", Some(JsValue.build(json("""{"text":"All courses"}"""), SetReadOnly)))
  val resource = Resource(kind = ResourceKind.COLLECTION, name = "courses", version = Some(2L), keyType = "string",
    valueType = "org.example.Course", mergedType = "org.example.Course", handlers = HandlerArray(get, byInstructor),
    className = "org.example.CoursesResource", attributes = AttributeArray(doc))

  /**
   * Each call builds a new, read-only record schema with no fields, so tests compare data() rather
   * than instances.
   */
  def dataSchema(name: String): ResourceDataSchema =
    ResourceDataSchema.build(json(s"""{"type":"record","name":"$name","fields":[]}"""), SetReadOnly)
}
