// Stand-in for the org.dalsabex.courier runtime, which no registry serves; written from the calls
// that the records in org.dalsabex.naptime.schema make.
package org.dalsabex.courier.templates

import com.linkedin.data.DataMap
import com.linkedin.data.schema.EnumDataSchema
import scala.collection.JavaConverters._

/**
 * A symbol of an enum; its string form is its name as the schema spells it.
 */
abstract class ScalaEnumTemplateSymbol(name: String, properties: Option[DataMap]) {
  override def toString: String = name
}

/**
 * Base of an enum's object, whose case objects are its symbols.
 */
abstract class ScalaEnumTemplate[T <: ScalaEnumTemplateSymbol] {

  def SCHEMA: EnumDataSchema

  /**
   * The case objects named by SCHEMA's symbols, in its order, each the module nested in this
   * object. Lazy, since the case objects ask for their properties, and so for SCHEMA, as they start.
   */
  lazy val symbols: Seq[T] = SCHEMA.getSymbols.asScala.map { symbol =>
    Class.forName(getClass.getName + symbol + "$", true, getClass.getClassLoader).getField("MODULE$").get(null).asInstanceOf[T]
  }.toList

  /**
   * The map that SCHEMA's "symbolProperties" property holds for this symbol, if any.
   */
  def properties(symbol: String): Option[DataMap] =
    Option(SCHEMA.getProperties.get("symbolProperties")).collect { case all: DataMap => all.get(symbol) }.collect { case map: DataMap => map }

  def withName(s: String): T
}
