/*
 * Presents a Pegasus DataList of parameter records as an immutable Scala IndexedSeq of Parameter.
 * Reads go one way: the DataList holds raw DataMaps, and a lazy buffer turns each one into a
 * Parameter on first indexed access. Writes go the other way: the companion's apply overloads,
 * builder and implicit wrap unwrap each Parameter to its DataMap before it is stored. Size and
 * product members read the DataList directly, so they never force that conversion.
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

/** Array of [[Parameter]] records backed by a DataList. */
final class ParameterArray(private val dataList: DataList)
  extends IndexedSeq[Parameter]
  with Product
  with GenTraversable[Parameter]
  with ScalaArrayTemplate {

  /**
   * Reads the backing list's size, so calling length never builds the converted buffer.
   */
  override def length: Int = dataList.size()

  /**
   * Built on the first apply call, which converts every element at once. Later calls reuse the
   * cached Parameters.
   */
  private[this] lazy val list: mutable.Buffer[Parameter] = {
    dataList.asScala.map(coerceInput)
  }

  /**
   * The cast assumes every element is a DataMap. Any other element fails with a ClassCastException
   * when the buffer is built. Each record is built with the SetReadOnly conversion.
   */
  private[this] def coerceInput(any: AnyRef): Parameter = {
    Parameter.build(any.asInstanceOf[DataMap], org.dalsabex.courier.templates.DataTemplates.DataConversion.SetReadOnly)
  }

  /**
   * An out-of-range index fails in the buffer lookup. Before that, the first call still converts
   * the whole list.
   */
  override def apply(idx: Int): Parameter = {
    list(idx)
  }

  /**
   * Returns the raw DataMap at n rather than the converted Parameter.
   */
  override def productElement(n: Int): Any = dataList.get(n)

  override def productArity: Int = dataList.size()

  // Note: canEqual not needed because this class is final.

  override def schema(): DataSchema = ParameterArray.SCHEMA

  override def data(): DataList = dataList

  /**
   * Returns this instance instead of a new one, as clone below also does.
   */
  override def copy(): DataTemplate[DataList] = this

  /**
   * Hands the list and conversion to makeImmutable, then wraps the result. This is the same path
   * as the companion's build.
   */
  override def copy(dataList: DataList, conversion: DataConversion): ParameterArray = {
    new ParameterArray(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataList, conversion))
  }

  override def clone(): DataTemplate[DataList] = this
}

/** Companion for [[ParameterArray]]. */
object ParameterArray extends ArrayCompanion[ParameterArray] {

  /**
   * The JSON text is parsed once when the companion is initialised. The cast to ArrayDataSchema
   * holds because the top-level type is "array".
   */
  val SCHEMA: ArrayDataSchema = DataTemplateUtil.parseSchema(
    """{"type":"array","items":{"type":"record","name":"Parameter","namespace":"org.dalsabex.naptime.schema","doc":"Information regarding a [query] parameter to a Naptime Handler.","fields":[{"name":"name","type":"string","doc":"The name of the parameter (usually used to form the HTTP query parameter)."},{"name":"type","type":{"type":"typeref","name":"TypeName","doc":"The fully qualified name to a Courier type.","ref":"string"}},{"name":"typeSchema","type":{"type":"record","name":"ParameterDataSchema","doc":"Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they are represented in Courier with this record. Instances of this record will, however, be non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.","fields":[],"passthroughExempt":true},"doc":"Data schema that describes the format of the parameter","optional":true},{"name":"attributes","type":{"type":"array","items":{"type":"record","name":"Attribute","doc":"Extra data related to an entity including deprecation information or documentation. Other uses of attributes include annotations to override defaults for code-generated clients. TODO(jsmith): Move this to a proper scala type with a coercer and extra information.","fields":[{"name":"name","type":"string","doc":"The name of the attribute."},{"name":"value","type":{"type":"record","name":"JsValue","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true},"doc":"Arbitrary structured data to go along with the annotation.","optional":true}]}}},{"name":"default","type":{"type":"typeref","name":"ArbitraryValue","ref":[{"type":"record","name":"ArbitraryRecord","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true},"int","string","long","float","double","bytes","boolean"]},"doc":"The default value used if no parameter is passed upon invoking the enclosing Handler. Note: this is computed on a best-effort basis and should be used only for documentation purposes.","optional":true},{"name":"required","type":"boolean","doc":"Flag whether the parameter is optional, either because it is an Option or provides a default value.","default":false}]}}"""
  ).asInstanceOf[ArrayDataSchema]

  /**
   * Calling apply with no arguments gives an instance over an empty DataList.
   */
  val empty: ParameterArray = apply()

  /**
   * Each Parameter is reduced to its DataMap by coerceOutput, and the results are collected into a
   * new DataList. For example, three Parameters become a DataList of three DataMaps.
   */
  def apply(elems: Parameter*): ParameterArray = new ParameterArray(new DataList(elems.map(coerceOutput).toList.asJava))

  def apply(collection: Traversable[Parameter]): ParameterArray = new ParameterArray(new DataList(collection.map(coerceOutput).toList.asJava))

  override def build(dataList: DataList, conversion: DataConversion): ParameterArray = {
    new ParameterArray(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataList, conversion))
  }

  def newBuilder: DataBuilder = new DataBuilder()

  /**
   * Lets collection operations on a ParameterArray, such as map to Parameter, return a
   * ParameterArray. When a source array is given, the builder starts from its elements.
   */
  implicit val canBuildFrom = {
    new scala.collection.generic.CanBuildFrom[ParameterArray, Parameter, ParameterArray] {
      def apply(from: ParameterArray): DataBuilder = new DataBuilder(from)

      def apply(): DataBuilder = newBuilder
    }
  }

  /**
   * The no-argument constructor starts from an empty DataList.
   */
  class DataBuilder(initial: ParameterArray) extends mutable.Builder[Parameter, ParameterArray] {
    def this() = this(new ParameterArray(new DataList()))

    /**
     * A new DataList filled from initial's elements, so appends go into this list and not into
     * initial's.
     */
    val elems: DataList = new DataList(initial.data())

    def +=(x: Parameter): this.type = {
      elems.add(coerceOutput(x))
      this
    }

    def clear(): Unit = elems.clear()

    /**
     * Marks elems read-only before wrapping it. After result, the builder must not be appended to
     * or cleared.
     */
    def result(): ParameterArray = {
      elems.makeReadOnly()
      new ParameterArray(elems)
    }
  }

  /**
   * Stores the record's underlying DataMap, which is the form the DataList holds and coerceInput
   * reads back.
   */
  private def coerceOutput(value: Parameter): AnyRef = {
    value.data()
  }

  /** Provides an implicit conversion from Traversable[Parameter] => ParameterArray */
  implicit def wrap(traversable: Traversable[Parameter]): ParameterArray = ParameterArray(traversable)

}
