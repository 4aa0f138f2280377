/*
 * Checks the generated records. Fields read back as given, copy changes only the fields it names,
 * and unapply spreads a record into its fields. Records survive a JSON round trip. A required
 * field that is missing, or a stored value of the wrong type, throws only when the field is read,
 * while unapply returns None for the same record. Every map or list that apply, build, copy or a
 * builder hands out is read-only.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataList
import com.linkedin.data.DataMap
import com.linkedin.data.template.RequiredFieldNotPresentException
import com.linkedin.data.template.TemplateOutputCastException
import org.dalsabex.courier.templates.DataTemplates.DataConversion.SetReadOnly
import org.dalsabex.naptime.schema.Fixtures._
import org.junit.Assert._
import org.junit.Test

class RecordsTest {

  /**
   * resource comes from Fixtures, so these values are the ones given there.
   */
  @Test def resourceReadsItsFieldsAndCopyChangesOnlyThoseNamed(): Unit = {
    assertEquals(ResourceKind.COLLECTION, resource.kind)
    assertEquals(Some(2L), resource.version)
    assertEquals(None, resource.parentClass)
    assertEquals(List("get", "byInstructor"), resource.handlers.map(_.name).toList)
    assertEquals("doc", resource.attributes(0).name)

    // copy takes named arguments, and every field not named keeps the original's value.
    val copy = resource.copy(name = "sessions", version = None)
    assertEquals(("sessions", None), (copy.name, copy.version))
    // name and version sit at positions 1 and 2 of productIterator, so patch(1, ..., 2) swaps
    // exactly those two, and every other field must match the original.
    assertEquals(resource.productIterator.toList.patch(1, List("sessions", None), 2), copy.productIterator.toList)
    assertEquals(("courses", Some(2L)), (resource.name, resource.version))

    // The extractor gives the ten fields in declaration order, from kind through attributes.
    val Resource(kind, name, version, parentClass, keyType, valueType, mergedType, handlers, className, attributes) = resource
    assertEquals((ResourceKind.COLLECTION, "courses", Some(2L), None, "string", "org.example.Course", "org.example.Course"),
      (kind, name, version, parentClass, keyType, valueType, mergedType))
    assertEquals((HandlerArray(get, byInstructor), "org.example.CoursesResource", AttributeArray(doc)), (handlers, className, attributes))
  }

  @Test def handlerReadsKindParametersAndOptionalTypes(): Unit = {
    val enroll = Handler(kind = HandlerKind.ACTION, name = "enroll", parameters = ParameterArray(courseId),
      inputBodyType = Some("org.example.Enrollment"), authType = Some("org.example.Auth"), attributes = AttributeArray.empty)
    assertEquals(HandlerKind.ACTION, enroll.kind)
    assertEquals(List(courseId), enroll.parameters.toList)
    assertEquals((Some("org.example.Enrollment"), None, Some("org.example.Auth")),
      (enroll.inputBodyType, enroll.customOutputBodyType, enroll.authType))

    val swapped = enroll.copy(inputBodyType = None, customOutputBodyType = Some("org.example.Page"), authType = None)
    assertEquals((None, Some("org.example.Page"), None), (swapped.inputBodyType, swapped.customOutputBodyType, swapped.authType))
    // Setting an optional field to None removes its key from the data rather than storing a null.
    assertFalse(swapped.data().containsKey("inputBodyType"))
  }

  @Test def parameterKeepsDefaultAndTypeSchemaAndRequiredDefaultsToFalse(): Unit = {
    val schemaJson = json("""{"type":"record","name":"Query","fields":[{"name":"q","type":"string"}]}""")
    val query = Parameter(name = "query", `type` = "org.example.Query", typeSchema = Some(ParameterDataSchema.build(schemaJson, SetReadOnly)),
      attributes = AttributeArray.empty, default = Some(ArbitraryValue.StringMember("all")))
    assertEquals(Some(ArbitraryValue.StringMember("all")), query.default)
    assertEquals(schemaJson, query.typeSchema.get.data())
    assertEquals(None, courseId.typeSchema)
    assertTrue(courseId.required)

    // The copy is writable, so required can be taken out of it.
    val withoutRequired = editable(courseId.data())
    withoutRequired.remove("required")
    // With required absent, the field reads false instead of throwing, and a parameter with no
    // default reads None.
    assertFalse(Parameter.build(withoutRequired, SetReadOnly).required)
    assertEquals(None, Parameter.build(withoutRequired, SetReadOnly).default)
  }

  @Test def attributesCarryArbitraryJsonOnResourceHandlerAndParameter(): Unit = {
    val value = JsValue.build(json("""{"since":"2026","tags":["a","b"]}"""), SetReadOnly)
    val attributes = AttributeArray(Attribute("deprecated", Some(value)))
    val parameter = courseId.copy(attributes = attributes)
    val handler = get.copy(parameters = ParameterArray(parameter), attributes = attributes)
    val described = resource.copy(handlers = HandlerArray(handler), attributes = attributes)

    // The same attributes are read from the resource, its handler and that handler's parameter, so
    // every level must keep the JSON value unchanged.
    for (read <- Seq(described.attributes, described.handlers(0).attributes, described.handlers(0).parameters(0).attributes)) {
      assertEquals("deprecated", read(0).name)
      assertEquals(value.data(), read(0).value.get.data())
    }
    // Giving only a name leaves value as None.
    assertEquals(None, Attribute("plain").value)
  }

  @Test def resourceAndResourceSchemasSurviveJson(): Unit = {
    // The resource is rebuilt from JSON, and equality compares its data.
    val readResource = Resource.build(roundTrip(resource.data()), SetReadOnly)
    assertEquals(resource, readResource)
    // handlers(1) is byInstructor and parameters(1) is limit, so the union default IntMember(10)
    // must come back as that member.
    assertEquals(Some(ArbitraryValue.IntMember(10)), readResource.handlers(1).parameters(1).default)

    val schemas = ResourceSchemas(resource, ResourceDataSchemaMap("org.example.Course" -> dataSchema("Course")))
    val readSchemas = ResourceSchemas.build(roundTrip(schemas.data()), SetReadOnly)
    assertEquals(schemas, readSchemas)
    // dataSchema builds a new instance on each call, so the maps under it are compared instead.
    assertEquals(dataSchema("Course").data(), readSchemas.dataSchemas("org.example.Course").data())
  }

  @Test def resourceSchemasBundlesAResourceWithItsDataSchemas(): Unit = {
    val schemas = ResourceSchemas(resource, ResourceDataSchemaMap("org.example.Course" -> dataSchema("Course")))
    val ResourceSchemas(readResource, dataSchemas) = schemas
    assertEquals(resource, readResource)
    assertEquals(List("org.example.Course"), dataSchemas.keys.toList)
    assertEquals(dataSchema("Course").data(), dataSchemas("org.example.Course").data())
  }

  @Test def smallRecordsKeepTheirFields(): Unit = {
    // The extractor pattern gives the single field straight from data built from JSON.
    val IncludedRelationAnnotation(resourceName) = IncludedRelationAnnotation.build(json("""{"resourceName":"instructors"}"""), SetReadOnly)
    assertEquals("instructors", resourceName)
    assertEquals("partners", IncludedRelationAnnotation("instructors").copy(resourceName = "partners").resourceName)
    // A record with no fields equals one built from an empty map.
    assertEquals(InternalAuth(), InternalAuth.build(new DataMap, SetReadOnly))
    // unapply wraps its one field in Some, and that field is itself an Option, so the result is
    // Some(Some(...)).
    assertEquals(Some(Some("image/png")), ArbitraryBytesBody.unapply(ArbitraryBytesBody(Some("image/png"))))
    assertEquals(None, ArbitraryBytesBody(Some("image/png")).copy(mimeType = None).mimeType)
  }

  @Test def missingRequiredFieldThrowsAndUnapplyGivesNone(): Unit = {
    val noName = editable(resource.data())
    noName.remove("name")
    // build does not check the data: it succeeds here, and the missing field throws only when
    // read.
    val resourceWithoutName = Resource.build(noName, SetReadOnly)
    // The exception raised for the missing field carries the field's name.
    val missing = assertThrows(classOf[RequiredFieldNotPresentException], () => resourceWithoutName.name)
    assertTrue(missing.getMessage.contains("name"))
    // unapply returns None for the record that throws on a read.
    assertEquals(None, Resource.unapply(resourceWithoutName))

    val noParameters = editable(get.data())
    noParameters.remove("parameters")
    assertThrows(classOf[RequiredFieldNotPresentException], () => Handler.build(noParameters, SetReadOnly).parameters)
    assertEquals(None, Handler.unapply(Handler.build(noParameters, SetReadOnly)))
    // An empty map lacks the only required field, so unapply returns None.
    assertEquals(None, IncludedRelationAnnotation.unapply(IncludedRelationAnnotation.build(new DataMap, SetReadOnly)))
  }

  @Test def wrongTypeThrowsCastAndUnapplyGivesNone(): Unit = {
    val badVersion = editable(resource.data())
    badVersion.put("version", "two")
    // The string "two" cannot be turned into the Long that version reads as, so the read throws
    // TemplateOutputCastException.
    assertThrows(classOf[TemplateOutputCastException], () => Resource.build(badVersion, SetReadOnly).version)
    assertEquals(None, Resource.unapply(Resource.build(badVersion, SetReadOnly)))

    val badHandlers = editable(resource.data())
    badHandlers.put("handlers", "none")
    // A string cannot be wrapped as a HandlerArray, so the read throws the same cast exception.
    assertThrows(classOf[TemplateOutputCastException], () => Resource.build(badHandlers, SetReadOnly).handlers)

    // A number where name needs a string makes unapply return None.
    assertEquals(None, Attribute.unapply(Attribute.build(json("""{"name":3}"""), SetReadOnly)))
    val badRequired = editable(courseId.data())
    badRequired.put("required", "yes")
    assertEquals(None, Parameter.unapply(Parameter.build(badRequired, SetReadOnly)))
  }

  /**
   * Each of these maps comes from apply, copy, build, a union member, a builder's result or
   * removing a key that is absent, and each must reject put.
   */
  @Test def whatApplyBuildAndBuildersHandOutIsReadOnly(): Unit = {
    val maps = Seq(resource.data(), resource.copy(name = "sessions").data(), Resource.build(editable(resource.data()), SetReadOnly).data(),
      ArbitraryValue.IntMember(1).data(), ArbitraryValue.build(json("""{"int":1}"""), SetReadOnly).data(),
      ResourceDataSchemaMap.newBuilder.result().data(), (ResourceDataSchemaMap.empty - "a").data())
    for (map <- maps) assertThrows(classOf[UnsupportedOperationException], () => map.put("x", "y"))

    // A builder's array, a built array and an array read from a record field must each reject add.
    val lists = Seq(HandlerArray.newBuilder.result().data(), ParameterArray.build(new DataList, SetReadOnly).data(), resource.handlers.data())
    for (list <- lists) assertThrows(classOf[UnsupportedOperationException], () => list.add("x"))
  }
}
