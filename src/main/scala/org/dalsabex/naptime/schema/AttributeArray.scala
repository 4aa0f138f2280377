/*
 * Wraps a DataList of Attribute record maps as an immutable Scala IndexedSeq, turning each stored
 * DataMap into an Attribute only when elements are first read. The companion builds arrays from
 * Attribute values by storing each record's own DataMap. The DataBuilder and canBuildFrom let
 * Scala collection operations produce another AttributeArray. The wrapped list is made read-only
 * by build, copy and DataBuilder.result.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataList
import com.linkedin.data.DataMap
import com.linkedin.data.schema.ArrayDataSchema
import com.linkedin.data.schema.DataSchema
import com.linkedin.data.template.DataTemplate
import com.linkedin.data.template.DataTemplateUtil
import org.dalsabex.courier.companions.ArrayCompanion
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaArrayTemplate

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.collection.GenTraversable
import scala.language.implicitConversions

/** Array of [[Attribute]] records backed by a DataList. */
final class AttributeArray(private val dataList: DataList)
  extends IndexedSeq[Attribute]
  with Product
  with GenTraversable[Attribute]
  with ScalaArrayTemplate {

  override def length: Int = dataList.size()

  /**
   * Elements are wrapped once, on first access, and then cached, so repeated apply calls return
   * the same Attribute instance.
   */
  private[this] lazy val list: mutable.Buffer[Attribute] = {
    // The whole list is converted at once on the first apply, so one element that is not a DataMap
    // makes that first access throw ClassCastException, even for a valid index.
    dataList.asScala.map(coerceInput)
  }

  private[this] def coerceInput(any: AnyRef): Attribute = {
    // SetReadOnly makes each element's map read-only in place before it is wrapped.
    Attribute.build(any.asInstanceOf[DataMap], org.dalsabex.courier.templates.DataTemplates.DataConversion.SetReadOnly)
  }

  override def apply(idx: Int): Attribute = {
    list(idx)
  }

  /**
   * Returns the raw DataMap, not the Attribute wrapper that apply gives for the same index.
   */
  override def productElement(n: Int): Any = dataList.get(n)

  /**
   * Counts raw entries, so it always matches length.
   */
  override def productArity: Int = dataList.size()

  // Note: canEqual not needed because this class is final.

  override def schema(): DataSchema = AttributeArray.SCHEMA

  override def data(): DataList = dataList

  /**
   * Returns this, so the copy shares the same DataList.
   */
  override def copy(): DataTemplate[DataList] = this

  override def copy(dataList: DataList, conversion: DataConversion): AttributeArray = {
    // SetReadOnly makes the caller's list read-only in place and wraps that same object.
    new AttributeArray(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataList, conversion))
  }

  override def clone(): DataTemplate[DataList] = this
}

/** Companion for [[AttributeArray]]. */
object AttributeArray extends ArrayCompanion[AttributeArray] {

  val SCHEMA: ArrayDataSchema = DataTemplateUtil.parseSchema(
    """{"type":"array","items":{"type":"record","name":"Attribute","namespace":"org.dalsabex.naptime.schema","doc":"Extra data related to an entity including deprecation information or documentation. Other uses of attributes include annotations to override defaults for code-generated clients. TODO(jdoe): Move this to a proper scala type with a coercer and extra information.","fields":[{"name":"name","type":"string","doc":"The name of the attribute."},{"name":"value","type":{"type":"record","name":"JsValue","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true},"doc":"Arbitrary structured data to go along with the annotation.","optional":true}]}}"""
  ).asInstanceOf[ArrayDataSchema]

  val empty: AttributeArray = apply()

  /**
   * Each Attribute's DataMap is stored as an element. This list is not made read-only here, unlike
   * in build.
   */
  def apply(elems: Attribute*): AttributeArray = new AttributeArray(new DataList(elems.map(coerceOutput).toList.asJava))

  def apply(collection: Traversable[Attribute]): AttributeArray = new AttributeArray(new DataList(collection.map(coerceOutput).toList.asJava))

  override def build(dataList: DataList, conversion: DataConversion): AttributeArray = {
    new AttributeArray(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataList, conversion))
  }

  def newBuilder: DataBuilder = new DataBuilder()

  implicit val canBuildFrom = {
    new scala.collection.generic.CanBuildFrom[AttributeArray, Attribute, AttributeArray] {
      // The builder is seeded with from's elements, so anything added by += comes after them.
      def apply(from: AttributeArray): DataBuilder = new DataBuilder(from)

      def apply(): DataBuilder = newBuilder
    }
  }

  class DataBuilder(initial: AttributeArray) extends mutable.Builder[Attribute, AttributeArray] {
    def this() = this(new AttributeArray(new DataList()))

    /**
     * The builder adds to its own DataList, not to initial's.
     */
    val elems: DataList = new DataList(initial.data())

    def +=(x: Attribute): this.type = {
      elems.add(coerceOutput(x))
      this
    }

    def clear(): Unit = elems.clear()

    def result(): AttributeArray = {
      // elems is read-only after this, so calling += again on the same builder fails instead of
      // changing the returned array.
      elems.makeReadOnly()
      new AttributeArray(elems)
    }
  }

  private def coerceOutput(value: Attribute): AnyRef = {
    // The record's map is stored as the element and is not converted.
    value.data()
  }

  /** Provides an implicit conversion from Traversable[Attribute] => AttributeArray */
  implicit def wrap(traversable: Traversable[Attribute]): AttributeArray = AttributeArray(traversable)

}
