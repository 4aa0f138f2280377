/*
 * Defines the Courier enum ResourceKind with symbols COLLECTION and SINGLETON, plus $UNKNOWN for
 * names outside the schema; withName maps a string to its symbol.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.template.DataTemplateUtil
import com.linkedin.data.schema.EnumDataSchema
import org.dalsabex.courier.templates.ScalaEnumTemplate
import org.dalsabex.courier.templates.ScalaEnumTemplateSymbol

/**
 * An enumeration of the main types of resources.
 *
 */

sealed abstract class ResourceKind(name: String, properties: Option[DataMap]) extends ScalaEnumTemplateSymbol(name, properties)
object ResourceKind extends ScalaEnumTemplate[ResourceKind] {
  case object COLLECTION extends ResourceKind("COLLECTION", properties("COLLECTION"))
  case object SINGLETON extends ResourceKind("SINGLETON", properties("SINGLETON"))
  /**
   * $UNKNOWN is absent from SCHEMA's symbol list and carries no properties.
   */
  case object $UNKNOWN extends ResourceKind("$UNKNOWN", None)
  override def withName(s: String) = {
    // Falls back to $UNKNOWN rather than failing when no symbol's toString equals s exactly.
    symbols.find(_.toString() == s).getOrElse($UNKNOWN)
  }

  val SCHEMA = DataTemplateUtil.parseSchema("{\"type\":\"enum\",\"name\":\"ResourceKind\",\"namespace\":\"org.dalsabex.naptime.schema\",\"doc\":\"An enumeration of the main types of resources.\",\"symbols\":[\"COLLECTION\",\"SINGLETON\"]}").asInstanceOf[EnumDataSchema]
}
