/*
 * Checks that withName maps an exact symbol name to its case object, and that any other string,
 * such as wrong case, an unknown name or a leading space, gives $UNKNOWN. $UNKNOWN is never among
 * the listed symbols. A record whose stored kind is not a symbol still builds, and its kind reads
 * as $UNKNOWN instead of throwing.
 */
package org.dalsabex.naptime.schema

import org.dalsabex.courier.templates.DataTemplates.DataConversion.SetReadOnly
import org.dalsabex.naptime.schema.Fixtures._
import org.junit.Assert._
import org.junit.Test
import scala.collection.JavaConverters._

class EnumsTest {

  @Test def withNameFindsTheSymbolsOfEachEnum(): Unit = {
    assertEquals(ResourceKind.SINGLETON, ResourceKind.withName("SINGLETON"))
    assertEquals(HandlerKind.MULTI_GET, HandlerKind.withName("MULTI_GET"))
    assertEquals(RelationType.SINGLE_ELEMENT_FINDER, RelationType.withName("SINGLE_ELEMENT_FINDER"))
    // symbols must list every schema symbol in the schema's own order.
    assertEquals(HandlerKind.SCHEMA.getSymbols.asScala.toList, HandlerKind.symbols.map(_.toString).toList)
  }

  @Test def unknownOrWronglyCasedNamesGiveUnknown(): Unit = {
    assertEquals(ResourceKind.$UNKNOWN, ResourceKind.withName("collection"))
    assertEquals(HandlerKind.$UNKNOWN, HandlerKind.withName("FETCH"))
    assertEquals(RelationType.$UNKNOWN, RelationType.withName(" GET"))
    assertFalse(ResourceKind.symbols.contains(ResourceKind.$UNKNOWN))
    assertFalse(HandlerKind.symbols.contains(HandlerKind.$UNKNOWN))
    assertFalse(RelationType.symbols.contains(RelationType.$UNKNOWN))

    // The fixture data is read-only, so it is copied before a bad kind is put in.
    val storedHandler = editable(get.data())
    storedHandler.put("kind", "FETCH")
    assertEquals(HandlerKind.$UNKNOWN, Handler.build(storedHandler, SetReadOnly).kind)
    val storedResource = editable(resource.data())
    storedResource.put("kind", "Singleton")
    assertEquals(ResourceKind.$UNKNOWN, Resource.build(storedResource, SetReadOnly).kind)
  }
}
