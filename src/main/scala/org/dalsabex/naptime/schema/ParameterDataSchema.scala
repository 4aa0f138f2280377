package org.dalsabex.naptime.schema

import com.linkedin.data.schema.RecordDataSchema
import com.linkedin.data.DataMap
import com.linkedin.data.template.DataTemplateUtil
import org.dalsabex.courier.companions.RecordCompanion
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaRecordTemplate

/**
 * Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they
 * are represented in Courier with this record. Instances of this record will, however, be non-empty-- their
 * underlying DataMap will contain the JSON representation of a Pegasus data schema.
 *
 */
final class ParameterDataSchema private(private val dataMap: DataMap) extends ScalaRecordTemplate(dataMap, ParameterDataSchema.SCHEMA) with Product {

  /**
   * The schema declares no fields, so every index is out of range.
   */
  override def productElement(n: Int): Any = n match {
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  /**
   * With arity 0, any two instances compare equal and hash alike, whatever their maps hold.
   */
  override val productArity: Int = 0

  override val productPrefix: String = "ParameterDataSchema"

  override def canEqual(that: Any): Boolean = that.isInstanceOf[ParameterDataSchema]

  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  override def equals(that: Any): Boolean = canEqual(that) && (that match {
    case x: Product => productArity == x.productArity && productIterator.sameElements(x.productIterator)
    case _ => false
  })

  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)

  /**
   * Returning this is enough because every constructor path yields a read-only or immutable map.
   */
  override def copy(): ParameterDataSchema = this

  // No fields to set: the record carries its content in the raw DataMap.
  private def setFields(): Unit = {
  }

  override def copy(dataMap: DataMap, conversion: DataConversion): ParameterDataSchema =
    new ParameterDataSchema(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataMap, conversion))

  override def clone(): ParameterDataSchema = this
}

object ParameterDataSchema extends RecordCompanion[ParameterDataSchema] {
  /**
   * The field list is empty, so any content sits in the map as keys the schema does not declare.
   */
  val SCHEMA: RecordDataSchema = DataTemplateUtil.parseSchema("{\"type\":\"record\",\"name\":\"ParameterDataSchema\",\"namespace\":\"org.dalsabex.naptime.schema\",\"doc\":\"Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they are represented in Courier with this record. Instances of this record will, however, be non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.\",\"fields\":[],\"passthroughExempt\":true}").asInstanceOf[RecordDataSchema]

  implicit val parameterDataSchemaCompanion: RecordCompanion[ParameterDataSchema] = this

  override def build(dataMap: DataMap, conversion: DataConversion): ParameterDataSchema =
    new ParameterDataSchema(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataMap, conversion))

  /**
   * Produces an empty, read-only record. Content can only come in through build with a populated
   * map.
   */
  def apply(): ParameterDataSchema = {
    val dataMap = new DataMap

    val result = new ParameterDataSchema(dataMap)
    result.setFields()

    dataMap.makeReadOnly()
    result
  }

  private object Fields {

  }

  /**
   * Always matches, since there are no fields to extract.
   */
  def unapply(record: ParameterDataSchema): Boolean = true
}
