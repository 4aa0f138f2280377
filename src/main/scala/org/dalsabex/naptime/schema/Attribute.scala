/*
 * Holds an attribute as a read-only DataMap record with a required string name and an optional
 * JsValue value, read lazily through field descriptors looked up from the parsed schema. apply and
 * the named-argument copy each write into a fresh map through setFields and only then make it
 * read-only. build and copy(dataMap, conversion) wrap an existing map instead. Equality, hashing
 * and pattern matching all go through the two lazy accessors, in the order name, value.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.schema._
import com.linkedin.data.DataMap
import com.linkedin.data.template.DataTemplateUtil
import com.linkedin.data.template.RequiredFieldNotPresentException
import com.linkedin.data.template.TemplateOutputCastException
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.companions.RecordCompanion
import org.dalsabex.courier.templates.DataTemplates
import org.dalsabex.courier.templates.ScalaRecordTemplate
import scala.runtime.ScalaRunTime

/**
 * Extra data related to an entity including deprecation information or documentation. Other uses of attributes include annotations to override defaults for code-generated clients. TODO: Move this to a proper scala type with a coercer and extra information.
 *
 */
final class Attribute private(private val dataMap: DataMap) extends ScalaRecordTemplate(dataMap, Attribute.SCHEMA) with Product {

  lazy val name: String = {
    /**
     * The name of the attribute.
     *
     */
    obtainDirect(Attribute.Fields.name, classOf[String])
  }

  /**
   * Option turns a null result into None, so a missing value key reads back as None rather than
   * null.
   */
  lazy val value: Option[JsValue] = {
    /**
     * Arbitrary structured data to go along with the annotation.
     *
     */
    Option(obtainWrapped(Attribute.Fields.value, classOf[JsValue]))
  }

  /**
   * Writes the given field values into this record's (still mutable) data map.
   */
  private def setFields(name: String, value: Option[JsValue] = None): Unit = {
    // name is always written, while value is written only when it is Some; passing None leaves the
    // key absent, and the value accessor then yields None.
    putDirect(Attribute.Fields.name, classOf[String], name)
    value.foreach { __value =>
      putWrapped(Attribute.Fields.value, classOf[JsValue], __value)
    }
  }

  /**
   * The arity and productElement must agree, since equals, hashCode and toString walk exactly
   * these two elements; two attributes with the same name and value are equal even when backed by
   * different maps.
   */
  override val productArity: Int = 2

  override def productElement(n: Int): Any = n match {
    case 0 => name
    case 1 => value
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override val productPrefix: String = "Attribute"

  override def canEqual(that: Any): Boolean = that.isInstanceOf[Attribute]

  override def hashCode(): Int = ScalaRunTime._hashCode(this)

  override def equals(that: Any): Boolean = canEqual(that) && (that match {
    case product: Product =>
      productArity == product.productArity && productIterator.sameElements(product.productIterator)
    case _ => false
  })

  override def toString(): String = ScalaRunTime._toString(this)

  // The record is immutable, so a copy can share this instance.
  override def copy(): Attribute = this

  /**
   * The current record's map is read-only, so a change builds a whole new map; for example,
   * attr.copy(value = None) keeps the name and produces a map with no value key.
   */
  def copy(
    name: String = this.name,
    value: Option[JsValue] = this.value): Attribute = {
    val newDataMap = new DataMap()
    val __result = new Attribute(newDataMap)
    __result.setFields(
      name = name,
      value = value)
    // The freeze has to follow setFields, because the writes above go into this same map.
    newDataMap.makeReadOnly()
    __result
  }

  override def copy(dataMap: DataMap, conversion: DataConversion): Attribute = {
    new Attribute(DataTemplates.makeImmutable(dataMap, conversion))
  }

  override def clone(): Attribute = this
}

object Attribute extends RecordCompanion[Attribute] {

  implicit val attributeCompanion: RecordCompanion[Attribute] = this

  /**
   * The value field's type is an inline JsValue record with an empty field list, so its contents
   * are not described by the schema.
   */
  val SCHEMA = DataTemplateUtil.parseSchema(
    """{"type":"record","name":"Attribute","namespace":"org.dalsabex.naptime.schema","doc":"Extra data related to an entity including deprecation information or documentation. Other uses of attributes include annotations to override defaults for code-generated clients. TODO(jdoe): Move this to a proper scala type with a coercer and extra information.","fields":[{"name":"name","type":"string","doc":"The name of the attribute."},{"name":"value","type":{"type":"record","name":"JsValue","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true},"doc":"Arbitrary structured data to go along with the annotation.","optional":true}]}""").asInstanceOf[RecordDataSchema]

  private object Fields {
    val name = SCHEMA.getField("name")
    val value = SCHEMA.getField("value")
  }

  override def build(dataMap: DataMap, conversion: DataConversion): Attribute = {
    new Attribute(DataTemplates.makeImmutable(dataMap, conversion))
  }

  def apply(
    name: String,
    value: Option[JsValue] = None): Attribute = {
    val newDataMap = new DataMap()
    val __result = new Attribute(newDataMap)
    __result.setFields(
      name = name,
      value = value)
    newDataMap.makeReadOnly()
    __result
  }

  /**
   * Matching forces both lazy accessors; if reading them raises either caught exception, the
   * result is None and the pattern simply fails instead of throwing, e.g. case Attribute(n,
   * Some(v)).
   */
  def unapply(record: Attribute): Option[(String, Option[JsValue])] = {
    import record._
    try {
      Some((
        name,
        value))
    } catch {
      case _: TemplateOutputCastException |
        _: RequiredFieldNotPresentException => None
    }
  }
}
