/*
 * Models a tagged union whose value is either one generic record or one of seven primitive types,
 * each stored as a one-entry DataMap keyed by the member's type name. Incoming maps pass through
 * build, which reads the sole key and picks the matching member class, or UnknownMember for a key
 * it does not know. Each member has a companion that either builds a fresh map from a Scala value
 * or adopts an existing map, and both paths leave the map read-only. Members read their payload
 * lazily from that map, and equality, hashing and printing all go through the Product elements.
 */
package org.dalsabex.naptime.schema
import com.linkedin.data.schema.TyperefDataSchema
import com.linkedin.data.schema.UnionDataSchema
import org.dalsabex.courier.templates.ScalaUnionTemplate

import com.linkedin.data.DataMap
import com.linkedin.data.schema.DataSchema
import com.linkedin.data.template.DataTemplateUtil

import scala.runtime.ScalaRunTime
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.companions._

/**
  * A union of an arbitrary record and the primitive data types.
  */
sealed abstract class ArbitraryValue protected (private val value: DataMap) extends ScalaUnionTemplate(value, ArbitraryValue.SCHEMA) with Product {
  override def canEqual(that: Any): Boolean = that.asInstanceOf[AnyRef] eq this

  /**
   * Equality compares the concrete class and the product elements, so two IntMembers holding 3 are
   * equal even when their DataMaps are distinct objects, but an IntMember and a LongMember are not.
   */
  override def equals(that: Any): Boolean = that match {
    case other: Product if getClass == other.getClass && productArity == other.productArity =>
      productIterator sameElements other.productIterator
    case _ => false
  }

  /**
   * ScalaRunTime._toString prints productPrefix followed by the elements in parentheses. The
   * member classes here do not override productPrefix, whose default is empty, so IntMember(3)
   * prints as "(3)". The case class UnknownMember instead prints its own name.
   */
  override def toString(): String = ScalaRunTime._toString(this)

  /**
   * The hash is built from the same product elements that equals compares, so two members that are
   * equal also hash equally.
   */
  override def hashCode(): Int = ScalaRunTime._hashCode(this)
}

object ArbitraryValue extends UnionCompanion[ArbitraryValue] with UnionWithTyperefCompanion[ArbitraryValue] {
  /**
   * Parsed once when the companion initialises and cast to a union schema with eight member types:
   * the record ArbitraryRecord, then int, string, long, float, double, bytes and boolean.
   */
  val SCHEMA: UnionDataSchema = DataTemplateUtil.parseSchema("[{\"type\":\"record\",\"name\":\"ArbitraryRecord\",\"namespace\":\"org.dalsabex.naptime.schema\",\"doc\":\"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!\",\"fields\":[],\"passthroughExempt\":true},\"int\",\"string\",\"long\",\"float\",\"double\",\"bytes\",\"boolean\"]").asInstanceOf[UnionDataSchema]
  /**
   * Names the same eight-member union as the typeref ArbitraryValue. Every member class,
   * UnknownMember included, reports this schema from declaringTyperefSchema.
   */
  val `TYPEREF_SCHEMA`: TyperefDataSchema = DataTemplateUtil.parseSchema("{\"type\":\"typeref\",\"name\":\"ArbitraryValue\",\"namespace\":\"org.dalsabex.naptime.schema\",\"ref\":[{\"type\":\"record\",\"name\":\"ArbitraryRecord\",\"doc\":\"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!\",\"fields\":[],\"passthroughExempt\":true},\"int\",\"string\",\"long\",\"float\",\"double\",\"bytes\",\"boolean\"]}").asInstanceOf[TyperefDataSchema]

  /**
   * The record member is looked up by its fully qualified name and the primitives by their type
   * names. These strings match each companion's memberKey, which selectWrapped, selectDirect and
   * their obtain counterparts use as the map key.
   */
  protected val `ArbitraryRecordMemberSchema`: DataSchema = SCHEMA.getType("org.dalsabex.naptime.schema.ArbitraryRecord")
  protected val `IntMemberSchema`: DataSchema = SCHEMA.getType("int")
  protected val `StringMemberSchema`: DataSchema = SCHEMA.getType("string")
  protected val `LongMemberSchema`: DataSchema = SCHEMA.getType("long")
  protected val `FloatMemberSchema`: DataSchema = SCHEMA.getType("float")
  protected val `DoubleMemberSchema`: DataSchema = SCHEMA.getType("double")
  protected val `ByteStringMemberSchema`: DataSchema = SCHEMA.getType("bytes")
  protected val `BooleanMemberSchema`: DataSchema = SCHEMA.getType("boolean")

  /**
   * Wraps a serialized union without copying it. The map must have exactly one key, so an empty
   * map or one with two keys throws IllegalArgumentException from require. For example, {"long":
   * 5} returns LongMember over that same map, now read-only. The conversion argument is not
   * consulted here.
   */
  def build(`union`: DataMap, `conversion`: DataConversion): ArbitraryValue = {
    require(`union`.size == 1, "Malformed union DataMap, exactly one field must be present and must be a member key")
    // Safe only because the require above guarantees that the key set has exactly one entry.
    val unionTag = `union`.keySet.iterator.next
    unionTag match {
      case ArbitraryRecordMember.memberKey => ArbitraryRecordMember(`union`)
      case IntMember.memberKey => IntMember(`union`)
      case StringMember.memberKey => StringMember(`union`)
      case LongMember.memberKey => LongMember(`union`)
      case FloatMember.memberKey => FloatMember(`union`)
      case DoubleMember.memberKey => DoubleMember(`union`)
      case ByteStringMember.memberKey => ByteStringMember(`union`)
      case BooleanMember.memberKey => BooleanMember(`union`)
      // DataMap keys are strings, so this type pattern catches every tag not matched above, for
      // example {"decimal": ...}.
      case _: String =>
        // Continue to deserialize un-typed so that the data is at least preserved if accessed
        UnknownMember(`union`)
    }
  }

  /**
   * The wrap overloads are implicit conversions in ArbitraryValue's companion, so they are in
   * implicit scope wherever an ArbitraryValue is expected. This lets a plain record, Int, String
   * and so on be passed directly.
   */
  implicit def wrap(`value`: org.dalsabex.naptime.schema.ArbitraryRecord): ArbitraryRecordMember = ArbitraryRecordMember.apply(value)

  class ArbitraryRecordMember(private val `dataMap`: DataMap) extends ArbitraryValue(dataMap) with Product1[org.dalsabex.naptime.schema.ArbitraryRecord] {
    private def `setFields`(`value`: org.dalsabex.naptime.schema.ArbitraryRecord): Unit = {
      // A record goes through selectWrapped, which stores its underlying data under the member
      // key. Primitives instead go through selectDirect.
      selectWrapped(`ArbitraryRecordMemberSchema`, classOf[org.dalsabex.naptime.schema.ArbitraryRecord], ArbitraryRecordMember.`memberKey`, `value`)
    }

    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(`TYPEREF_SCHEMA`)

    def `_1`: org.dalsabex.naptime.schema.ArbitraryRecord = value

    /**
     * Read from the map on first access and cached. The cache cannot go stale, because every
     * construction path makes the map read-only first.
     */
    lazy val `value`: org.dalsabex.naptime.schema.ArbitraryRecord = obtainWrapped(`ArbitraryRecordMemberSchema`, classOf[org.dalsabex.naptime.schema.ArbitraryRecord], ArbitraryRecordMember.`memberKey`)
  }

  object ArbitraryRecordMember extends UnionMemberCompanion[ArbitraryValue] {
    val `memberKey`: String = "org.dalsabex.naptime.schema.ArbitraryRecord"

    /**
     * setFields must run before makeReadOnly, because writing the member key into a map that is
     * already read-only would fail.
     */
    def `apply`(`value`: org.dalsabex.naptime.schema.ArbitraryRecord): ArbitraryRecordMember = {
      val dataMap = new DataMap
      val result = new ArbitraryValue.ArbitraryRecordMember(dataMap)
      result.setFields(`value`)
      dataMap.makeReadOnly()
      result
    }

    /**
     * Freezes the caller's own map in place rather than a copy, so the caller can no longer change
     * it. The map is not checked to hold the record key; a missing or mismatched key surfaces only
     * when value is first read.
     */
    def `apply`(`dataMap`: DataMap): ArbitraryRecordMember = {
      dataMap.makeReadOnly()
      new ArbitraryValue.ArbitraryRecordMember(dataMap)
    }

    /**
     * Always returns Some, so a pattern such as case ArbitraryRecordMember(r) matches every
     * instance of this class.
     */
    def unapply(member: ArbitraryRecordMember): Option[org.dalsabex.naptime.schema.ArbitraryRecord] = Some(member.value)

    def unionCompanion = ArbitraryValue
  }

  /**
   * The literal 3 resolves to this Int overload; a Long member needs an explicit Long such as 3L.
   */
  implicit def wrap(`value`: Int): IntMember = IntMember.apply(value)

  class IntMember(private val `dataMap`: DataMap) extends ArbitraryValue(dataMap) with Product1[Int] {
    private def `setFields`(`value`: Int): Unit = {
      // Writes with the boxed java.lang.Integer class, while value below reads with classOf[Int].
      // The two sides use different class tokens for the same stored number.
      selectDirect(`IntMemberSchema`, classOf[java.lang.Integer], IntMember.`memberKey`, `value`)
    }

    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(`TYPEREF_SCHEMA`)

    def `_1`: Int = value

    /**
     * The equality check uses this lazy value through _1, so comparing two IntMembers forces both
     * reads.
     */
    lazy val `value`: Int = obtainDirect(`IntMemberSchema`, classOf[Int], IntMember.`memberKey`)
  }

  object IntMember extends UnionMemberCompanion[ArbitraryValue] {
    val `memberKey`: String = "int"

    def `apply`(`value`: Int): IntMember = {
      val dataMap = new DataMap
      val result = new ArbitraryValue.IntMember(dataMap)
      result.setFields(`value`)
      dataMap.makeReadOnly()
      result
    }

    def `apply`(`dataMap`: DataMap): IntMember = {
      dataMap.makeReadOnly()
      new ArbitraryValue.IntMember(dataMap)
    }

    /**
     * Makes case IntMember(n) bind the stored Int. The extractor accepts only IntMember, so on a
     * general ArbitraryValue it acts as a type test as well.
     */
    def unapply(member: IntMember): Option[Int] = Some(member.value)

    def unionCompanion = ArbitraryValue
  }

  implicit def wrap(`value`: String): StringMember = StringMember.apply(value)

  class StringMember(private val `dataMap`: DataMap) extends ArbitraryValue(dataMap) with Product1[String] {
    private def `setFields`(`value`: String): Unit = {
      // Strings are stored directly under the key "string", with no boxing step.
      selectDirect(`StringMemberSchema`, classOf[String], StringMember.`memberKey`, `value`)
    }

    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(`TYPEREF_SCHEMA`)

    def `_1`: String = value

    lazy val `value`: String = obtainDirect(`StringMemberSchema`, classOf[String], StringMember.`memberKey`)
  }

  object StringMember extends UnionMemberCompanion[ArbitraryValue] {
    val `memberKey`: String = "string"

    def `apply`(`value`: String): StringMember = {
      val dataMap = new DataMap
      val result = new ArbitraryValue.StringMember(dataMap)
      result.setFields(`value`)
      dataMap.makeReadOnly()
      result
    }

    def `apply`(`dataMap`: DataMap): StringMember = {
      dataMap.makeReadOnly()
      new ArbitraryValue.StringMember(dataMap)
    }

    def unapply(member: StringMember): Option[String] = Some(member.value)

    def unionCompanion = ArbitraryValue
  }

  /**
   * This Long overload is chosen for Long values. It is separate from the Int one, so 3 and 3L
   * produce members that are not equal.
   */
  implicit def wrap(`value`: Long): LongMember = LongMember.apply(value)

  class LongMember(private val `dataMap`: DataMap) extends ArbitraryValue(dataMap) with Product1[Long] {
    private def `setFields`(`value`: Long): Unit = {
      // As with Int, the write uses the boxed java.lang.Long while value reads with classOf[Long].
      selectDirect(`LongMemberSchema`, classOf[java.lang.Long], LongMember.`memberKey`, `value`)
    }

    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(`TYPEREF_SCHEMA`)

    def `_1`: Long = value

    lazy val `value`: Long = obtainDirect(`LongMemberSchema`, classOf[Long], LongMember.`memberKey`)
  }

  object LongMember extends UnionMemberCompanion[ArbitraryValue] {
    val `memberKey`: String = "long"

    def `apply`(`value`: Long): LongMember = {
      val dataMap = new DataMap
      val result = new ArbitraryValue.LongMember(dataMap)
      result.setFields(`value`)
      dataMap.makeReadOnly()
      result
    }

    def `apply`(`dataMap`: DataMap): LongMember = {
      dataMap.makeReadOnly()
      new ArbitraryValue.LongMember(dataMap)
    }

    def unapply(member: LongMember): Option[Long] = Some(member.value)

    def unionCompanion = ArbitraryValue
  }

  implicit def wrap(`value`: Float): FloatMember = FloatMember.apply(value)

  class FloatMember(private val `dataMap`: DataMap) extends ArbitraryValue(dataMap) with Product1[Float] {
    private def `setFields`(`value`: Float): Unit = {
      // Floats are written boxed as java.lang.Float. A Float argument selects this overload rather
      // than the Double one.
      selectDirect(`FloatMemberSchema`, classOf[java.lang.Float], FloatMember.`memberKey`, `value`)
    }

    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(`TYPEREF_SCHEMA`)

    def `_1`: Float = value

    lazy val `value`: Float = obtainDirect(`FloatMemberSchema`, classOf[Float], FloatMember.`memberKey`)
  }

  object FloatMember extends UnionMemberCompanion[ArbitraryValue] {
    val `memberKey`: String = "float"

    def `apply`(`value`: Float): FloatMember = {
      val dataMap = new DataMap
      val result = new ArbitraryValue.FloatMember(dataMap)
      result.setFields(`value`)
      dataMap.makeReadOnly()
      result
    }

    def `apply`(`dataMap`: DataMap): FloatMember = {
      dataMap.makeReadOnly()
      new ArbitraryValue.FloatMember(dataMap)
    }

    def unapply(member: FloatMember): Option[Float] = Some(member.value)

    def unionCompanion = ArbitraryValue
  }

  implicit def wrap(`value`: Double): DoubleMember = DoubleMember.apply(value)

  class DoubleMember(private val `dataMap`: DataMap) extends ArbitraryValue(dataMap) with Product1[Double] {
    private def `setFields`(`value`: Double): Unit = {
      // The Double overload of wrap, and this member, apply to Double literals such as 1.5. A
      // Float needs an explicit suffix, as in 1.5f.
      selectDirect(`DoubleMemberSchema`, classOf[java.lang.Double], DoubleMember.`memberKey`, `value`)
    }

    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(`TYPEREF_SCHEMA`)

    def `_1`: Double = value

    lazy val `value`: Double = obtainDirect(`DoubleMemberSchema`, classOf[Double], DoubleMember.`memberKey`)
  }

  object DoubleMember extends UnionMemberCompanion[ArbitraryValue] {
    val `memberKey`: String = "double"

    def `apply`(`value`: Double): DoubleMember = {
      val dataMap = new DataMap
      val result = new ArbitraryValue.DoubleMember(dataMap)
      result.setFields(`value`)
      dataMap.makeReadOnly()
      result
    }

    def `apply`(`dataMap`: DataMap): DoubleMember = {
      dataMap.makeReadOnly()
      new ArbitraryValue.DoubleMember(dataMap)
    }

    def unapply(member: DoubleMember): Option[Double] = Some(member.value)

    def unionCompanion = ArbitraryValue
  }

  implicit def wrap(`value`: com.linkedin.data.ByteString): ByteStringMember = ByteStringMember.apply(value)

  class ByteStringMember(private val `dataMap`: DataMap) extends ArbitraryValue(dataMap) with Product1[com.linkedin.data.ByteString] {
    private def `setFields`(`value`: com.linkedin.data.ByteString): Unit = {
      // The byte payload is stored as a ByteString under the key "bytes", which matches the
      // schema's bytes member type.
      selectDirect(`ByteStringMemberSchema`, classOf[com.linkedin.data.ByteString], ByteStringMember.`memberKey`, `value`)
    }

    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(`TYPEREF_SCHEMA`)

    def `_1`: com.linkedin.data.ByteString = value

    lazy val `value`: com.linkedin.data.ByteString = obtainDirect(`ByteStringMemberSchema`, classOf[com.linkedin.data.ByteString], ByteStringMember.`memberKey`)
  }

  object ByteStringMember extends UnionMemberCompanion[ArbitraryValue] {
    val `memberKey`: String = "bytes"

    def `apply`(`value`: com.linkedin.data.ByteString): ByteStringMember = {
      val dataMap = new DataMap
      val result = new ArbitraryValue.ByteStringMember(dataMap)
      result.setFields(`value`)
      dataMap.makeReadOnly()
      result
    }

    def `apply`(`dataMap`: DataMap): ByteStringMember = {
      dataMap.makeReadOnly()
      new ArbitraryValue.ByteStringMember(dataMap)
    }

    def unapply(member: ByteStringMember): Option[com.linkedin.data.ByteString] = Some(member.value)

    def unionCompanion = ArbitraryValue
  }

  implicit def wrap(`value`: Boolean): BooleanMember = BooleanMember.apply(value)

  class BooleanMember(private val `dataMap`: DataMap) extends ArbitraryValue(dataMap) with Product1[Boolean] {
    private def `setFields`(`value`: Boolean): Unit = {
      // Booleans are written boxed as java.lang.Boolean under the key "boolean".
      selectDirect(`BooleanMemberSchema`, classOf[java.lang.Boolean], BooleanMember.`memberKey`, `value`)
    }

    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(`TYPEREF_SCHEMA`)

    def `_1`: Boolean = value

    lazy val `value`: Boolean = obtainDirect(`BooleanMemberSchema`, classOf[Boolean], BooleanMember.`memberKey`)
  }

  object BooleanMember extends UnionMemberCompanion[ArbitraryValue] {
    val `memberKey`: String = "boolean"

    def `apply`(`value`: Boolean): BooleanMember = {
      val dataMap = new DataMap
      val result = new ArbitraryValue.BooleanMember(dataMap)
      result.setFields(`value`)
      dataMap.makeReadOnly()
      result
    }

    def `apply`(`dataMap`: DataMap): BooleanMember = {
      dataMap.makeReadOnly()
      new ArbitraryValue.BooleanMember(dataMap)
    }

    def unapply(member: BooleanMember): Option[Boolean] = Some(member.value)

    def unionCompanion = ArbitraryValue
  }

  /**
   * Holds a tag that build did not recognise, keeping the whole map so no data is lost. Its
   * constructor is private to ArbitraryValue, so build is the only way to create it. Because
   * ArbitraryValue defines equals, hashCode and toString concretely, this case class inherits
   * them. Two UnknownMembers are therefore equal when their DataMaps are equal.
   */
  case class UnknownMember private[ArbitraryValue] (private[ArbitraryValue] val dataMap: DataMap) extends ArbitraryValue(dataMap) {
    def declaringTyperefSchema: Option[TyperefDataSchema] = Some(`TYPEREF_SCHEMA`)
  }
}
