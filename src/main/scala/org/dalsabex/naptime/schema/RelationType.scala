/*
 * Defines a closed set of relation kinds as an enum template, each case object carrying its name
 * and the properties found for that name. Lookups by name fall back to a catch-all symbol, and
 * SCHEMA holds the parsed enum schema.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import org.dalsabex.courier.templates.ScalaEnumTemplate
import org.dalsabex.courier.templates.ScalaEnumTemplateSymbol

sealed abstract class RelationType(name: String, properties: scala.Option[DataMap]) extends ScalaEnumTemplateSymbol(name, properties)

object RelationType extends ScalaEnumTemplate[RelationType] {
  // Names that match no known symbol resolve to $UNKNOWN.
  override def withName(s: String): RelationType = {
    // The match is exact string equality on each symbol's string form, so a differently cased name
    // falls through.
    symbols.find(v => v.toString() == s).getOrElse($UNKNOWN)
  }

  case object FINDER extends RelationType("FINDER", properties("FINDER"))

  case object MULTI_GET extends RelationType("MULTI_GET", properties("MULTI_GET"))

  case object GET extends RelationType("GET", properties("GET"))

  case object SINGLE_ELEMENT_FINDER extends RelationType("SINGLE_ELEMENT_FINDER", properties("SINGLE_ELEMENT_FINDER"))

  /**
   * Takes no properties lookup, unlike the named symbols.
   */
  case object $UNKNOWN extends RelationType(name = "$UNKNOWN", properties = None)

  /**
   * Lists four symbols; $UNKNOWN is not among them.
   */
  val SCHEMA = com.linkedin.data.template.DataTemplateUtil.parseSchema("{\"type\":\"enum\",\"name\":\"RelationType\",\"namespace\":\"org.coursera.naptime.schema\",\"symbols\":[\"FINDER\",\"MULTI_GET\",\"GET\",\"SINGLE_ELEMENT_FINDER\"]}").asInstanceOf[com.linkedin.data.schema.EnumDataSchema]

}
