/*
 * Presents a Pegasus DataMap, whose values are schema records stored as DataMaps, as an immutable
 * Scala Map from String to ResourceDataSchema. Reads go through a lazily built Scala map that
 * converts every entry once. Updates through + and - copy the DataMap, change the copy, mark it
 * read-only and wrap it in a new instance, so the wrapped data is not changed in place. The
 * companion builds instances from DataMaps, Scala maps or a builder. All key and value conversion
 * into data form passes through its private coerce helpers.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.schema.DataSchema
import com.linkedin.data.schema.MapDataSchema
import org.dalsabex.courier.codecs.InlineStringCodec
import org.dalsabex.courier.companions.MapCompanion
import org.dalsabex.courier.templates.DataTemplates.DataConversion

import scala.collection.JavaConverters._
import com.linkedin.data.template.DataTemplate
import com.linkedin.data.template.DataTemplateUtil
import com.linkedin.data.template.DataTemplateUtil.parseSchema

import scala.collection.generic.CanBuildFrom
import scala.collection.immutable
import scala.collection.mutable

/**
 * Immutable map wrapper around a [[DataMap]].
 *
 * ResourceDataSchemaMap has key type: string and value type: ResourceDataSchema
 */
final class ResourceDataSchemaMap(private val dataMap: DataMap)
  extends immutable.Iterable[(String, ResourceDataSchema)]
  with Map[String, ResourceDataSchema]
  with immutable.MapLike[String, ResourceDataSchema, immutable.Map[String, ResourceDataSchema]]
  with DataTemplate[DataMap] {

  import ResourceDataSchemaMap._

  override def get(key: String): Option[org.dalsabex.naptime.schema.ResourceDataSchema] = map.get(key)

  override def iterator: Iterator[(String, org.dalsabex.naptime.schema.ResourceDataSchema)] = map.iterator

  /**
   * If the value is a ResourceDataSchema, the result is still a ResourceDataSchemaMap backed by a
   * read-only copy. Any other value of a supertype F cannot be stored in the DataMap, so the
   * result widens to a plain immutable Map built from the current entries plus kv.
   */
  override def +[F >: ResourceDataSchema](kv: (String, F)) = kv match {
    case (key: String, value: org.dalsabex.naptime.schema.ResourceDataSchema) =>
      val copy = dataMap.copy()
      copy.put(coerceKeyOutput(key), coerceOutput(value))
      copy.makeReadOnly()
      new ResourceDataSchemaMap(copy)
    case _ => iterator ++ Iterator.single(kv) toMap
  }

  /**
   * Removing a key that is absent still returns a new wrapper, over an unchanged copy.
   */
  override def -(key: String): ResourceDataSchemaMap = {
    val copy = dataMap.copy()
    copy.remove(coerceKeyOutput(key))
    copy.makeReadOnly()
    new ResourceDataSchemaMap(copy)
  }

  override def schema(): DataSchema = SCHEMA

  override def data(): DataMap = dataMap

  /**
   * Returns the same instance rather than duplicating the DataMap, since the wrapper exposes no
   * mutating methods; clone does the same.
   */
  override def copy(): DataTemplate[DataMap] = this

  override def clone(): DataTemplate[DataMap] = this

  /**
   * This is built on the first get or iterator call, and every entry is converted then. Later
   * reads reuse it, because dataMap is not changed after construction.
   */
  private[this] lazy val map = {
    dataMap.asScala.map { case (k, v) =>
      coerceKeyInput(k) -> coerceInput(v)
    }.toMap
  }

  /**
   * Each stored value is cast to DataMap. A value of any other type throws ClassCastException when
   * the lazy map is first built.
   */
  private[this] def coerceInput(any: AnyRef): org.dalsabex.naptime.schema.ResourceDataSchema = {
    ResourceDataSchema.build(any.asInstanceOf[DataMap], DataConversion.SetReadOnly)
  }

  /**
   * Keys are passed through the inline string codec with KEY_SCHEMA and then coerced back to a
   * Scala String. This mirrors coerceKeyOutput in the companion.
   */
  private[this] def coerceKeyInput(key: String): String = {
    def coerceKeyDataInput(any: AnyRef): String = {
      DataTemplateUtil.coerceOutput(any, classOf[String])
    }
    coerceKeyDataInput(InlineStringCodec.stringToData(key, KEY_SCHEMA))
  }

}

/**
 * Companion object for ResourceDataSchemaMap typeref.
 *
 * ResourceDataSchemaMap has key type: string and value type: ResourceDataSchema
 */
object ResourceDataSchemaMap extends MapCompanion[ResourceDataSchemaMap] {

  val SCHEMA = parseSchema("{\"type\":\"map\",\"values\":{\"type\":\"record\",\"name\":\"ResourceDataSchema\",\"namespace\":\"org.dalsabex.naptime.schema\",\"doc\":\"Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they are represented in Courier with this record. Instances of this record will, however, be non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.\",\"fields\":[],\"passthroughExempt\":true}}").asInstanceOf[MapDataSchema]
  val KEY_SCHEMA = parseSchema("\"string\"")

  /**
   * The conversion argument is handed to makeImmutable, which decides how the incoming DataMap
   * becomes this instance's data.
   */
  override def build(dataMap: DataMap, conversion: DataConversion): ResourceDataSchemaMap = {
    new ResourceDataSchemaMap(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataMap, conversion))
  }

  /**
   * Duplicate keys collapse through toMap, so for ("a", x), ("a", y) only y is kept.
   */
  def apply(elems: (String, ResourceDataSchema)*): ResourceDataSchemaMap = apply(elems.toMap)

  def apply(map: Map[String, ResourceDataSchema]): ResourceDataSchemaMap = {
    new ResourceDataSchemaMap(new DataMap(map.map { case (k, v) => coerceKeyOutput(k) -> coerceOutput(v) }.asJava))
  }

  val empty: ResourceDataSchemaMap = apply()

  def newBuilder: DataBuilder = new DataBuilder()

  /**
   * Lets collection operations on a ResourceDataSchemaMap, such as map or ++, yield a
   * ResourceDataSchemaMap. apply(from) seeds the builder with from's entries.
   */
  implicit val canBuildFrom = new CanBuildFrom[ResourceDataSchemaMap, (String, ResourceDataSchema), ResourceDataSchemaMap] {
    override def apply(from: ResourceDataSchemaMap): DataBuilder = new DataBuilder(from)

    override def apply(): DataBuilder = newBuilder
  }

  private def coerceOutput(value: ResourceDataSchema): AnyRef = value.data()

  private def coerceKeyOutput(key: String): String = {
    def coerceKeyDataOutput(value: String): AnyRef = {
      DataTemplateUtil.coerceInput(value, classOf[String], classOf[String])
    }
    InlineStringCodec.dataToString(coerceKeyDataOutput(key))
  }

  class DataBuilder(initial: ResourceDataSchemaMap)
    extends mutable.Builder[(String, ResourceDataSchema), ResourceDataSchemaMap] {

    /**
     * A fresh DataMap is filled with initial's entries, so puts here leave initial's data
     * untouched.
     */
    val entries = new DataMap(initial.data())

    def this() = this(new ResourceDataSchemaMap(new DataMap()))

    /**
     * A key that is already present has its value replaced.
     */
    override def +=(kv: (String, ResourceDataSchema)): DataBuilder.this.type = {
      kv match {
        case (key: String, value: ResourceDataSchema) =>
          entries.put(coerceKeyOutput(key), coerceOutput(value))
          this
      }
    }

    override def clear(): Unit = entries.clear()

    /**
     * The entries become read-only here, so any later += or clear on this builder is rejected by
     * the DataMap.
     */
    override def result(): ResourceDataSchemaMap = {
      entries.makeReadOnly()
      new ResourceDataSchemaMap(entries)
    }
  }

  import scala.language.implicitConversions

  /** Implicit conversion from Scala Map to [[ResourceDataSchemaMap]]. */
  implicit def wrap(map: Map[String, ResourceDataSchema]): ResourceDataSchemaMap = apply(map)
}
