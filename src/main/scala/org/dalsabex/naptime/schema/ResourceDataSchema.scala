/*
 * Wraps a DataMap as a Courier record whose schema declares no fields, so its contents are carried
 * as they are rather than read through typed accessors. Instances come from apply, which makes an
 * empty read-only map, or from build and copy, which pass a supplied map through makeImmutable
 * with the given conversion. Because it is a Product of arity zero, equality, hashing and toString
 * see no fields.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.template.DataTemplateUtil
import com.linkedin.data.schema.RecordDataSchema
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaRecordTemplate
import org.dalsabex.courier.companions.RecordCompanion
import scala.runtime.ScalaRunTime

/**
 * Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing,
 * they are represented in Courier with this record. Instances of this record will, however, be
 * non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.
 *
 */
final class ResourceDataSchema private (private val dataMap: DataMap) extends ScalaRecordTemplate(dataMap, ResourceDataSchema.SCHEMA) with Product {
  private def setFields() = {

    ()
  }
  override val productArity = 0
  /**
   * With arity zero every index is out of range, so any call throws IndexOutOfBoundsException
   * carrying the index.
   */
  override def productElement(n: Int) = n match {
    case _ =>
      throw new IndexOutOfBoundsException(n.toString())
  }
  override val productPrefix = "ResourceDataSchema"
  override def canEqual(that: Any) = that.isInstanceOf[ResourceDataSchema]
  override def hashCode = ScalaRunTime._hashCode(this)
  /**
   * Any two ResourceDataSchema values compare equal, since both have arity zero and empty element
   * iterators; the wrapped DataMap contents play no part.
   */
  override def equals(that: Any) = canEqual(that) && {
    that match {
      case x: Product => productArity == x.productArity && productIterator.sameElements(x.productIterator)
      case _ => false
    }
  }
  override def toString() = ScalaRunTime._toString(this)
  override def copy() = {
    this
  }
  override def copy(dataMap: DataMap, conversion: DataConversion) = {
    new ResourceDataSchema(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataMap, conversion))
  }
  override def clone() = {
    this
  }
}

object ResourceDataSchema extends RecordCompanion[ResourceDataSchema] {
  /**
   * Builds over a fresh DataMap, runs setFields, which sets nothing, then marks the map read-only
   * so the result cannot be changed afterwards.
   */
  def apply(): ResourceDataSchema = {
    val __dataMap = new DataMap()
    val __record = new ResourceDataSchema(__dataMap)
    __record.setFields()
    __dataMap.makeReadOnly()
    __record
  }
  override def build(dataMap: DataMap, conversion: DataConversion): ResourceDataSchema = {
    new ResourceDataSchema(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataMap, conversion))
  }
  /**
   * Matches every instance, as there are no fields to extract.
   */
  def unapply(record: ResourceDataSchema): Boolean = true

  val SCHEMA = DataTemplateUtil.parseSchema("{\"type\":\"record\",\"name\":\"ResourceDataSchema\",\"namespace\":\"org.dalsabex.naptime.schema\",\"doc\":\"Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they are represented in Courier with this record. Instances of this record will, however, be non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.\",\"fields\":[],\"passthroughExempt\":true}").asInstanceOf[RecordDataSchema]

  /**
   * Exposes this object as the implicit RecordCompanion, so code that needs one for
   * ResourceDataSchema finds it by implicit lookup.
   */
  implicit val resourceDataSchemaCompanion: RecordCompanion[ResourceDataSchema] = this
  private object Fields
}
