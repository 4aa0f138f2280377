/*
 * Builds a description of a collection resource with a get handler, a finder that takes two
 * parameters and one documentation attribute, then pairs it with a record schema in
 * ResourceSchemas. It writes the pair to JSON with JacksonDataCodec and parses that JSON back. It
 * then prints each handler read back as a signature and whether the read-back value equals the
 * original.
 */
package org.dalsabex.naptime.schema.example

import com.linkedin.data.codec.JacksonDataCodec
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.naptime.schema._

/**
 * Describes a small resource, writes it as JSON, reads it back and prints what it read.
 */
object DescribeResource {

  def main(args: Array[String]): Unit = {
    val codec = new JacksonDataCodec

    val courseId = Parameter(name = "courseId", `type` = "string", attributes = AttributeArray.empty, required = true)
    // The default is wrapped as an ArbitraryValue union member, so it is stored as union data
    // rather than as a bare int.
    val limit = Parameter(name = "limit", `type` = "int", attributes = AttributeArray.empty, default = Some(ArbitraryValue.IntMember(10)))
    val get = Handler(kind = HandlerKind.GET, name = "get", parameters = ParameterArray.empty, attributes = AttributeArray.empty)
    val byCourse = Handler(kind = HandlerKind.FINDER, name = "byCourse", parameters = ParameterArray(courseId, limit),
      attributes = AttributeArray.empty)
    // The attribute's value is arbitrary JSON, parsed to a DataMap and made read-only in place by
    // SetReadOnly before JsValue wraps it.
    val doc = Attribute("doc", Some(JsValue.build(codec.stringToMap("""{"text":"Sessions of a course"}"""), DataConversion.SetReadOnly)))
    val resource = Resource(kind = ResourceKind.COLLECTION, name = "sessions", version = Some(1L), keyType = "string",
      valueType = "org.example.Session", mergedType = "org.example.Session", handlers = HandlerArray(get, byCourse),
      className = "org.example.SessionsResource", attributes = AttributeArray(doc))
    val sessionSchema = ResourceDataSchema.build(codec.stringToMap(
      """{"type":"record","name":"Session","namespace":"org.example","fields":[{"name":"courseId","type":"string"}]}"""),
      DataConversion.SetReadOnly)
    // The schema is keyed by the same fully qualified name the resource gives as its valueType.
    val schemas = ResourceSchemas(resource, ResourceDataSchemaMap("org.example.Session" -> sessionSchema))

    val json = codec.mapToString(schemas.data())
    println(json)

    // Everything is read from the parsed JSON, so what prints below shows what survived the JSON
    // step, not the objects built above.
    val readBack = ResourceSchemas.build(codec.stringToMap(json), DataConversion.SetReadOnly)
    for (handler <- readBack.resourceSchema.handlers) {
      val parameters = handler.parameters.map { parameter =>
        // Only a parameter with a default gets a suffix: limit prints its union data, and courseId
        // prints nothing after its type.
        val default = parameter.default.map(value => s" default ${value.data()}").getOrElse("")
        // For example, courseId prints as "courseId: string required", while limit has no required
        // flag and gets only its default suffix.
        s"${parameter.name}: ${parameter.`type`}${if (parameter.required) " required" else ""}$default"
      }
      println(s"${handler.kind} ${handler.name}(${parameters.mkString(", ")})")
    }
    // Records compare by their data, so this prints true when the JSON step lost nothing.
    println(s"read back equals original: ${readBack == schemas}")
  }
}
