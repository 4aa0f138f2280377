/*
 * Defines a closed set of handler-kind enum symbols, each created with its own name and the
 * properties looked up under that name, plus a $UNKNOWN symbol that carries no properties.
 * withName turns a string into a symbol by comparing it with each symbol's toString, so an
 * unrecognized name yields $UNKNOWN instead of an error. SCHEMA is the parsed enum schema that
 * lists the nine named kinds.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.schema.EnumDataSchema
import com.linkedin.data.template.DataTemplateUtil
import org.dalsabex.courier.templates.ScalaEnumTemplate
import org.dalsabex.courier.templates.ScalaEnumTemplateSymbol

sealed abstract class HandlerKind(
  name: String,
  properties: Option[DataMap])
  extends ScalaEnumTemplateSymbol(name, properties)

object HandlerKind extends ScalaEnumTemplate[HandlerKind] {

  case object GET extends HandlerKind("GET", properties("GET"))

  case object MULTI_GET extends HandlerKind("MULTI_GET", properties("MULTI_GET"))

  case object GET_ALL extends HandlerKind("GET_ALL", properties("GET_ALL"))

  case object CREATE extends HandlerKind("CREATE", properties("CREATE"))

  case object UPSERT extends HandlerKind("UPSERT", properties("UPSERT"))

  case object DELETE extends HandlerKind("DELETE", properties("DELETE"))

  case object PATCH extends HandlerKind("PATCH", properties("PATCH"))

  case object FINDER extends HandlerKind("FINDER", properties("FINDER"))

  case object ACTION extends HandlerKind("ACTION", properties("ACTION"))

  /**
	* Fallback symbol for names that match none of the known symbols.
	*/
  case object $UNKNOWN extends HandlerKind("$UNKNOWN", properties = None)

  /**
	* Returns the symbol for the given name falling back to $UNKNOWN if there is no match.
	*/
  override def withName(s: String): HandlerKind = {
    // String equality is case-sensitive, so a name that differs from a symbol's toString only in
    // case falls back to $UNKNOWN.
    symbols.find(_.toString == s)
      .getOrElse($UNKNOWN)
  }

  /**
   * The parsed symbol list holds nine kinds and leaves out $UNKNOWN.
   */
  val SCHEMA = DataTemplateUtil.parseSchema(
    """{"type":"enum","name":"HandlerKind","namespace":"org.coursera.naptime.schema","symbols":["GET","MULTI_GET","GET_ALL","CREATE","UPSERT","DELETE","PATCH","FINDER","ACTION"]}"""
  ).asInstanceOf[EnumDataSchema]

}
