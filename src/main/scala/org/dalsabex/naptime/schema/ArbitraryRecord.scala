/*
 * Wraps a DataMap as a read-only record whose schema declares no fields, so the Scala side exposes
 * no accessors and the map's contents pass through untouched. Instances come from apply, which
 * freezes a fresh empty map, or from build and copy(dataMap, conversion), which hand the caller's
 * map to DataTemplates.makeImmutable. Because the Product view has no elements, equality, hashing
 * and toString ignore the map entirely.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.schema._
import com.linkedin.data.DataMap
import com.linkedin.data.template.DataTemplateUtil
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.companions.RecordCompanion
import org.dalsabex.courier.templates.DataTemplates
import org.dalsabex.courier.templates.ScalaRecordTemplate
import scala.runtime.ScalaRunTime

/**
 * An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!
 *
 */
final class ArbitraryRecord private(private val dataMap: DataMap) extends ScalaRecordTemplate(dataMap, ArbitraryRecord.SCHEMA) with Product {

  // The record has no fields, so there is nothing to write.
  private def setFields(): Unit = {
  }

  override val productArity: Int = 0

  /**
   * No index is valid when the arity is zero, so every n, including 0, throws.
   */
  override def productElement(n: Int): Any = n match {
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override val productPrefix: String = "ArbitraryRecord"

  override def canEqual(that: Any): Boolean = that.isInstanceOf[ArbitraryRecord]

  override def hashCode(): Int = ScalaRunTime._hashCode(this)

  /**
   * With arity 0 and empty iterators on both sides, any two ArbitraryRecord instances compare
   * equal whatever data their maps hold; hashCode likewise sees only the prefix.
   */
  override def equals(that: Any): Boolean = canEqual(that) && (that match {
    case product: Product =>
      productArity == product.productArity && productIterator.sameElements(product.productIterator)
    case _ => false
  })

  override def toString(): String = ScalaRunTime._toString(this)

  // The record is immutable, so a copy can share this instance.
  override def copy(): ArbitraryRecord = this

  override def copy(dataMap: DataMap, conversion: DataConversion): ArbitraryRecord = {
    new ArbitraryRecord(DataTemplates.makeImmutable(dataMap, conversion))
  }

  override def clone(): ArbitraryRecord = this
}

object ArbitraryRecord extends RecordCompanion[ArbitraryRecord] {

  implicit val arbitraryRecordCompanion: RecordCompanion[ArbitraryRecord] = this

  val SCHEMA = DataTemplateUtil.parseSchema(
    """{"type":"record","name":"ArbitraryRecord","namespace":"org.dalsabex.naptime.schema","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true}""").asInstanceOf[RecordDataSchema]

  private object Fields {
  }

  /**
   * The record wraps whatever map makeImmutable returns for the given conversion; no fields are
   * checked because the schema lists none.
   */
  override def build(dataMap: DataMap, conversion: DataConversion): ArbitraryRecord = {
    new ArbitraryRecord(DataTemplates.makeImmutable(dataMap, conversion))
  }

  /**
   * setFields does nothing, so a record built here always holds an empty, read-only map.
   */
  def apply(): ArbitraryRecord = {
    val newDataMap = new DataMap()
    val __result = new ArbitraryRecord(newDataMap)
    __result.setFields()
    newDataMap.makeReadOnly()
    __result
  }

  /**
   * Returns true for every record, so the pattern ArbitraryRecord() always matches.
   */
  def unapply(record: ArbitraryRecord): Boolean = true
}
