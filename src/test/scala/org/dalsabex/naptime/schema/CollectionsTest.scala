/*
 * Checks the typed arrays and the schema map. Each array is made three ways, from elements, by
 * implicit conversion from a List and through a builder, and every way must give the same order.
 * It also checks that the schema map's + and -, and its builder, return new maps and leave the map
 * they started from unchanged. Adding a value that is not a ResourceDataSchema must give a plain
 * Map.
 */
package org.dalsabex.naptime.schema

import org.dalsabex.naptime.schema.Fixtures._
import org.junit.Assert._
import org.junit.Test

class CollectionsTest {

  /** The array made each way holds the elements in order and gives the second back by index. */
  private def assertMadeEachWay[A](second: A, fromElems: IndexedSeq[A], wrapped: IndexedSeq[A], built: IndexedSeq[A]): Unit =
    // Checks the length and the element at index 1, so a reversed or dropped element fails.
    for (array <- Seq(fromElems, wrapped, built)) {
      assertEquals(2, array.length)
      assertEquals(second, array(1))
    }

  @Test def typedArraysFromElemsListAndBuilder(): Unit = {
    // The type ascription makes the implicit wrap conversion turn the List into a HandlerArray.
    val wrappedHandlers: HandlerArray = List(get, byInstructor)
    // Each += returns the builder itself, so the calls chain before result() makes the array.
    assertMadeEachWay(byInstructor, HandlerArray(get, byInstructor), wrappedHandlers, (HandlerArray.newBuilder += get += byInstructor).result())

    val wrappedParameters: ParameterArray = List(courseId, limit)
    assertMadeEachWay(limit, ParameterArray(courseId, limit), wrappedParameters, (ParameterArray.newBuilder += courseId += limit).result())

    val seen = Attribute("seen")
    val wrappedAttributes: AttributeArray = List(doc, seen)
    assertMadeEachWay(seen, AttributeArray(doc, seen), wrappedAttributes, (AttributeArray.newBuilder += doc += seen).result())

    // A builder seeded with an array copies that array's DataList, so adding limit must not reach
    // initial, which keeps only courseId.
    val initial = ParameterArray(courseId)
    assertEquals(List(courseId, limit), (new ParameterArray.DataBuilder(initial) += limit).result().toList)
    assertEquals(List(courseId), initial.toList)
  }

  @Test def resourceDataSchemaMapGivesNewMapsAndLeavesTheOriginal(): Unit = {
    val course = dataSchema("Course")
    val session = dataSchema("Session")
    val original = ResourceDataSchemaMap("Course" -> course)
    assertEquals(Some(course.data()), original.get("Course").map(_.data()))
    assertEquals(None, original.get("Session"))

    // + returns a new map holding both keys, and original still has only Course.
    val added = original + ("Session" -> session)
    assertTrue(added.isInstanceOf[ResourceDataSchemaMap])
    assertEquals(session.data(), added("Session").data())
    // - "Course" drops the key in yet another map, so added keeps both keys, as the next
    // assertions check.
    val removed = added.asInstanceOf[ResourceDataSchemaMap] - "Course"
    assertEquals(Set("Session"), removed.keySet)
    assertEquals(Set("Course", "Session"), added.keySet)
    assertEquals(Set("Course"), original.keySet)
    // The check goes down to the backing DataMap, so a shared map that was changed in place would
    // fail here even if keySet looked right.
    assertFalse(original.data().containsKey("Session"))

    // A builder seeded with original adds Session to its own map, not to original's.
    val built = (new ResourceDataSchemaMap.DataBuilder(original) += ("Session" -> session)).result()
    assertEquals(Set("Course", "Session"), built.keySet)
    assertEquals(Set("Course"), (ResourceDataSchemaMap.newBuilder += ("Course" -> course)).result().keySet)
    assertEquals(Set("Course"), original.keySet)
  }

  @Test def addingAValueThatIsNoResourceDataSchemaGivesAPlainMap(): Unit = {
    // The String value is not a ResourceDataSchema, so the result is a plain Map that still holds
    // both entries.
    val plain = ResourceDataSchemaMap("Course" -> dataSchema("Course")) + ("note" -> "not a schema")
    assertFalse(plain.isInstanceOf[ResourceDataSchemaMap])
    assertEquals("not a schema", plain("note"))
    assertEquals(Set("Course", "note"), plain.keySet)
  }
}
