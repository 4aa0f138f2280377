/*
 * Wraps a Pegasus DataList of Handler records as a read-only Scala IndexedSeq[Handler], and its
 * companion builds such arrays from Scala collections. Reads go through the DataList: length and
 * the Product methods query it directly, while indexed access converts each raw element into a
 * Handler once, on first use. Construction paths either pass a DataList through
 * DataTemplates.makeImmutable or collect each Handler's data() into a new DataList. A DataBuilder,
 * also reached through canBuildFrom, lets Scala collection operations produce a HandlerArray.
 */
package org.dalsabex.naptime.schema

import org.dalsabex.courier.companions.ArrayCompanion
import org.dalsabex.courier.templates.DataTemplates
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaArrayTemplate
import com.linkedin.data.DataList
import com.linkedin.data.DataMap
import com.linkedin.data.schema.ArrayDataSchema
import com.linkedin.data.schema.DataSchema
import com.linkedin.data.template.DataTemplate
import com.linkedin.data.template.DataTemplateUtil
import scala.collection.mutable.Builder
import scala.collection.JavaConverters._
import scala.collection.GenTraversable
import scala.collection.generic.CanBuildFrom

final class HandlerArray(private val dataList: DataList)
  extends IndexedSeq[Handler]
  with Product
  with GenTraversable[Handler]
  with ScalaArrayTemplate {

  /**
   * Lazy, so length and productArity never force it; the first apply converts every element at
   * once, and later calls index the cached Buffer.
   */
  private[this] lazy val list = {
    // N.B.: Underlying DataList will never be mutated (without first copying).
    dataList.asScala.map(coerceInput)
  }

  private[this] def coerceInput(any: AnyRef): Handler = {
    // Each element must be a DataMap, or the cast throws ClassCastException on first access;
    // SetReadOnly asks Handler.build to treat the map as read-only.
    Handler.build(any.asInstanceOf[DataMap], DataConversion.SetReadOnly)
  }

  // Begin methods inherited from IndexedSeq
  override def length: Int = dataList.size()
  /**
   * Indexes the converted buffer, so an index outside 0 until length throws there.
   */
  override def apply(idx: Int): Handler = list(idx)
  // End methods from IndexedSeq

  // Begin methods inherited from Product
  override def productElement(n: Int): Any = {
    // Returns the raw DataList element, a DataMap, not the Handler that apply gives for the same
    // index.
    dataList.get(n)
  }
  override def productArity: Int = dataList.size()
  // End methods inherited from Product

  override def schema(): DataSchema = HandlerArray.SCHEMA
  override def data() = dataList
  /**
   * Both copy() and clone() return this same instance, so the result shares its DataList with the
   * original.
   */
  override def copy(): DataTemplate[DataList] = this
  override def copy(dataList: DataList, conversion: DataConversion) =
    // Unlike copy(), this overload builds a new array from the given list after makeImmutable
    // applies the conversion.
    new HandlerArray(DataTemplates.makeImmutable(dataList, conversion))
  override def clone(): DataTemplate[DataList] = this
}

object HandlerArray extends ArrayCompanion[HandlerArray] {
  /**
   * Parsed once, when the companion is initialised; the cast requires the JSON's top-level type to
   * be "array".
   */
  val SCHEMA =
    DataTemplateUtil.parseSchema("""{"type":"array","items":{"type":"record","name":"Handler","namespace":"org.dalsabex.naptime.schema","doc":"The schema for a particular resource's Naptime handler.","fields":[{"name":"kind","type":{"type":"enum","name":"HandlerKind","symbols":["GET","MULTI_GET","GET_ALL","CREATE","UPSERT","DELETE","PATCH","FINDER","ACTION"]},"doc":"The type of operation for this handler."},{"name":"name","type":"string","doc":"The name of the function that implements this handler. For FINDER and ACTION kinds, this is also the name used to invoke the handler."},{"name":"parameters","type":{"type":"array","items":{"type":"record","name":"Parameter","doc":"Information regarding a [query] parameter to a Naptime Handler.","fields":[{"name":"name","type":"string","doc":"The name of the parameter (usually used to form the HTTP query parameter)."},{"name":"type","type":{"type":"typeref","name":"TypeName","doc":"The fully qualified name to a Courier type.","ref":"string"}},{"name":"typeSchema","type":{"type":"record","name":"ParameterDataSchema","doc":"Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they are represented in Courier with this record. Instances of this record will, however, be non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.","fields":[],"passthroughExempt":true},"doc":"Data schema that describes the format of the parameter","optional":true},{"name":"attributes","type":{"type":"array","items":{"type":"record","name":"Attribute","doc":"Extra data related to an entity including deprecation information or documentation. Other uses of attributes include annotations to override defaults for code-generated clients. TODO(alex): Move this to a proper scala type with a coercer and extra information.","fields":[{"name":"name","type":"string","doc":"The name of the attribute."},{"name":"value","type":{"type":"record","name":"JsValue","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true},"doc":"Arbitrary structured data to go along with the annotation.","optional":true}]}}},{"name":"default","type":{"type":"typeref","name":"ArbitraryValue","ref":[{"type":"record","name":"ArbitraryRecord","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true},"int","string","long","float","double","bytes","boolean"]},"doc":"The default value used if no parameter is passed upon invoking the enclosing Handler. Note: this is computed on a best-effort basis and should be used only for documentation purposes.","optional":true},{"name":"required","type":"boolean","doc":"Flag whether the parameter is optional, either because it is an Option or provides a default value.","default":false}]}},"doc":"The query parameters for the handler."},{"name":"inputBodyType","type":"TypeName","doc":"If the handler consumes a request body, the type is specified here.","optional":true},{"name":"customOutputBodyType","type":"TypeName","doc":"If the handler produces a custom response body that is not the expected based on the Resource, the type is specified here.","optional":true},{"name":"authType","type":"TypeName","doc":"If the handler includes an authorization context, the type is specified here.","optional":true},{"name":"attributes","type":{"type":"array","items":"Attribute"},"doc":"A list of attributes related to this handler."}]}}""").asInstanceOf[ArrayDataSchema]

  override def build(dataList: DataList, conversion: DataConversion) =
    new HandlerArray(DataTemplates.makeImmutable(dataList, conversion))

  def newBuilder: DataBuilder = new DataBuilder

  class DataBuilder(initial: HandlerArray) extends Builder[Handler, HandlerArray] {

    def this() {
      this(new HandlerArray(new DataList()))
    }

    val elems = new DataList(initial.data())

    override def +=(x: Handler): DataBuilder.this.type = {
      // Stores whatever x.data() returns, not the Handler wrapper, because the array holds raw
      // data.
      elems.add(coerceOutput(x))
      this
    }

    override def clear() = elems.clear()
    override def result() = {
      // Locks the list before wrapping it, so the list the returned array wraps is read-only.
      elems.makeReadOnly()
      new HandlerArray(elems)
    }
  }

  implicit val canBuildFrom =
    new CanBuildFrom[HandlerArray, Handler, HandlerArray] {
      // TODO: relax the arg types
      override def apply(from: HandlerArray) = new DataBuilder(from)
      override def apply() = newBuilder
    }

  private def coerceOutput(value: Handler): AnyRef = {
    value.data()
  }

  /**
   * apply with no arguments, so this wraps an empty DataList.
   */
  val empty = apply()

  // TODO: bounds [B >: A]
  def apply(elems: Handler*): HandlerArray = {
    // Each Handler contributes its data() value, in argument order; this list is not made
    // read-only, unlike the one from DataBuilder.result.
    new HandlerArray(new DataList(elems.map(coerceOutput).toList.asJava))
  }

  // TODO: bounds [B >: A]
  def apply(collection: Traversable[Handler]): HandlerArray = {
    // Same conversion as the varargs apply, using the collection's traversal order; an empty
    // collection gives an empty array.
    new HandlerArray(new DataList(
      collection.map(coerceOutput)
        .toList
        .asJava))
  }

  /**
   * Implicit, so any Traversable[Handler] in scope converts where a HandlerArray is expected, and
   * each conversion copies the elements into a new DataList.
   */
  implicit def wrap(traversable: Traversable[Handler]): HandlerArray = {
    apply(traversable)
  }
}
