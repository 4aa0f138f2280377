/*
 * Models a union holding either a string type name or an ArbitraryBytesBody record. Each value is
 * stored as a DataMap with a single key naming the member. The companion parses the bare union
 * schema and the typeref that wraps it. build dispatches an incoming map to the matching member
 * class. Each member companion either builds a map from a value or adopts an existing map, making
 * it read-only before returning. Each member then reads its value lazily from that map, using the
 * member schema fetched from SCHEMA.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.schema.DataSchema
import com.linkedin.data.schema.TyperefDataSchema
import com.linkedin.data.schema.UnionDataSchema
import com.linkedin.data.template.DataTemplateUtil
import org.dalsabex.courier.companions.UnionCompanion
import org.dalsabex.courier.companions.UnionMemberCompanion
import org.dalsabex.courier.companions.UnionWithTyperefCompanion
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaUnionTemplate

sealed abstract class CustomBodyType protected (
  private val value: DataMap) extends ScalaUnionTemplate(value, CustomBodyType.SCHEMA) with Product {

  /**
   * Holds only for the very same instance, compared by reference.
   */
  override def canEqual(that: Any): Boolean = that.asInstanceOf[AnyRef] eq this
  /**
   * Equality compares the concrete class and the product elements, so two members holding the same
   * value are equal even when built from different maps; hashCode and toString use the same elements.
   */
  override def equals(that: Any): Boolean = {
    that match {
      case product: Product => getClass == product.getClass && productArity == product.productArity && productIterator.sameElements(product.productIterator)
      case _ => false
    }
  }
  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)
}

object CustomBodyType extends UnionCompanion[CustomBodyType] with UnionWithTyperefCompanion[CustomBodyType] {

  /**
   * Union of a typeref named TypeName over string and a record ArbitraryBytesBody with one
   * optional mimeType field; the member schemas below are looked up from it.
   */
  val SCHEMA: UnionDataSchema = DataTemplateUtil.parseSchema("[{\"type\":\"typeref\",\"name\":\"TypeName\",\"namespace\":\"org.dalsabex.naptime.schema\",\"doc\":\"The fully qualified name to a Courier type.\",\"ref\":\"string\"},{\"type\":\"record\",\"name\":\"ArbitraryBytesBody\",\"namespace\":\"org.dalsabex.naptime.schema\",\"doc\":\"If a resource would like to return arbitrary bodies, it should have this as its schema. (e.g. if a resource would like to return an image as part of an operation. TODO(jdoe): Determine if we want to even include this in Naptime, or if we want to support this in some other manner.\",\"fields\":[{\"name\":\"mimeType\",\"type\":\"string\",\"optional\":true}]}]").asInstanceOf[UnionDataSchema]

  /**
   * The same two members wrapped in the CustomBodyType typeref, which every member reports as its
   * declaringTyperefSchema.
   */
  val TYPEREF_SCHEMA: TyperefDataSchema = DataTemplateUtil.parseSchema("{\"type\":\"typeref\",\"name\":\"CustomBodyType\",\"namespace\":\"org.dalsabex.naptime.schema\",\"doc\":\"Some endpoints consume or produce custom body types. These could be either other Courier-schema'd JSON (or other codec) bodies. Or they could be arbitrary bytes (e.g. an image).\",\"ref\":[{\"type\":\"typeref\",\"name\":\"TypeName\",\"doc\":\"The fully qualified name to a Courier type.\",\"ref\":\"string\"},{\"type\":\"record\",\"name\":\"ArbitraryBytesBody\",\"doc\":\"If a resource would like to return arbitrary bodies, it should have this as its schema. (e.g. if a resource would like to return an image as part of an operation. TODO(jdoe): Determine if we want to even include this in Naptime, or if we want to support this in some other manner.\",\"fields\":[{\"name\":\"mimeType\",\"type\":\"string\",\"optional\":true}]}]}").asInstanceOf[TyperefDataSchema]

  def build(union: DataMap, conversion: DataConversion): CustomBodyType = {
    // Throws IllegalArgumentException for an empty map or one with two or more keys, so the single
    // key read next always exists.
    require(union.size == 1,
      "Malformed union DataMap, exactly one field must be present and must be a member key")
    // The lone key picks the member: {"string": "org.Foo"} yields a StringMember whose value is
    // "org.Foo", while any unrecognised key yields $UnknownMember rather than an error.
    val unionTag = union.keySet().iterator().next()
    (unionTag: @unchecked) match {
      case StringMember.memberKey => StringMember(union)
      case ArbitraryBytesBodyMember.memberKey => ArbitraryBytesBodyMember(union)
      case _ => $UnknownMember(union)
    }
  }

  /**
   * Member schemas are resolved by the same keys the members use when reading and writing their
   * maps.
   */
  protected val StringMemberSchema: DataSchema = SCHEMA.getType("string")

  protected val ArbitraryBytesBodyMemberSchema: DataSchema = SCHEMA.getType("org.dalsabex.naptime.schema.ArbitraryBytesBody")

  /**
   * Implicit conversions let a plain String or ArbitraryBytesBody be passed where a CustomBodyType
   * member is expected.
   */
  implicit def wrap(value: String): StringMember = StringMember(value)
  implicit def wrap(value: ArbitraryBytesBody): ArbitraryBytesBodyMember = ArbitraryBytesBodyMember(value)

  /**
   * Keeps a map whose key matched no known member; only build can create it, and that path does
   * not make the map read-only.
   */
  case class $UnknownMember private[CustomBodyType](private[CustomBodyType] val dataMap: DataMap) extends CustomBodyType(dataMap) {
    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(TYPEREF_SCHEMA)
  }

  class StringMember(private val dataMap: DataMap) extends CustomBodyType(dataMap) with Product1[String] {

    /**
     * Read from the map on first access and cached; the companion freezes the map beforehand, so
     * the cached value cannot drift from it.
     */
    lazy val value: String = obtainDirect(StringMemberSchema, classOf[String], StringMember.memberKey)

    def _1 = value

    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(TYPEREF_SCHEMA)

    /**
     * Writes the value under the "string" key; only the companion calls it, and it does so before
     * the map is frozen.
     */
    private def setFields(value: String) = {
      selectDirect(StringMemberSchema, classOf[String], StringMember.memberKey, value)
    }

  }

  object StringMember extends UnionMemberCompanion[CustomBodyType] {

    val memberKey = "string"

    def apply(value: String): StringMember = {
      val dataMap = new DataMap()
      val result = new StringMember(dataMap)
      // Must run before makeReadOnly, since a read-only DataMap rejects writes.
      result.setFields(value)
      dataMap.makeReadOnly()
      result
    }

    def apply(dataMap: DataMap): StringMember = {
      // Freezes the caller's own map object in place, so the caller cannot change it afterwards.
      dataMap.makeReadOnly()
      new StringMember(dataMap)
    }

    def unapply(member: StringMember): Option[String] = {
      // Always Some, so matching fails only on the type test; extracting forces the lazy value.
      Some(member.value)
    }

    def unionCompanion = CustomBodyType
  }

  class ArbitraryBytesBodyMember(private val dataMap: DataMap) extends CustomBodyType(dataMap) with Product1[ArbitraryBytesBody] {

    /**
     * Read through obtainWrapped, giving an ArbitraryBytesBody template rather than a raw value;
     * it is cached after the first access.
     */
    lazy val value: ArbitraryBytesBody = obtainWrapped(ArbitraryBytesBodyMemberSchema, classOf[ArbitraryBytesBody], ArbitraryBytesBodyMember.memberKey)

    def _1 = value

    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(TYPEREF_SCHEMA)

    private def setFields(value: ArbitraryBytesBody) = {
      // Stores the record under its fully qualified member key, the same key build matches on.
      selectWrapped(ArbitraryBytesBodyMemberSchema, classOf[ArbitraryBytesBody], ArbitraryBytesBodyMember.memberKey, value)
    }

  }

  object ArbitraryBytesBodyMember extends UnionMemberCompanion[CustomBodyType] {

    val memberKey = "org.dalsabex.naptime.schema.ArbitraryBytesBody"

    def apply(value: ArbitraryBytesBody): ArbitraryBytesBodyMember = {
      val dataMap = new DataMap()
      val result = new ArbitraryBytesBodyMember(dataMap)
      result.setFields(value)
      // Frozen only after setFields has written the record, for the same reason as in
      // StringMember.
      dataMap.makeReadOnly()
      result
    }

    def apply(dataMap: DataMap): ArbitraryBytesBodyMember = {
      // Like StringMember, this freezes the passed map itself before wrapping it.
      dataMap.makeReadOnly()
      new ArbitraryBytesBodyMember(dataMap)
    }

    def unapply(member: ArbitraryBytesBodyMember): Option[ArbitraryBytesBody] = {
      // Always Some; the first extraction triggers the obtainWrapped read.
      Some(member.value)
    }

    def unionCompanion = CustomBodyType
  }

}
