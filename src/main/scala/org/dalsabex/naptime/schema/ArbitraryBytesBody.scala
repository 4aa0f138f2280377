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
 * If a resource would like to return arbitrary bodies, it should have this as its schema.
 * (e.g. if a resource would like to return an image as part of an operation.
 * TODO: Determine if we want to even include this in Naptime, or if we want
 * to support this in some other manner.
 *
 */
final class ArbitraryBytesBody private(private val dataMap: DataMap) extends ScalaRecordTemplate(dataMap, ArbitraryBytesBody.SCHEMA) with Product {

  /**
   * Option turns a null read into None, so a record without a stored mimeType yields None rather
   * than null.
   */
  lazy val mimeType: Option[String] = {
    Option(obtainDirect(ArbitraryBytesBody.Fields.mimeType, classOf[String]))
  }

  /**
   * Writes the given field values into this record's (still mutable) data map.
   */
  private def setFields(mimeType: Option[String] = None): Unit = {
    // None writes nothing, so the optional field stays absent from the map rather than being
    // stored as an empty value.
    mimeType.foreach { __value =>
      putDirect(ArbitraryBytesBody.Fields.mimeType, classOf[String], __value)
    }
  }

  /**
   * Must equal the number of cases in productElement, because equals, hashCode and toString walk
   * the product elements.
   */
  override val productArity: Int = 1

  override def productElement(n: Int): Any = n match {
    case 0 => mimeType
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override val productPrefix: String = "ArbitraryBytesBody"

  override def canEqual(that: Any): Boolean = that.isInstanceOf[ArbitraryBytesBody]

  override def hashCode(): Int = ScalaRunTime._hashCode(this)

  /**
   * Equality compares field values, not data map identity. canEqual keeps other Product types with
   * matching elements from comparing equal.
   */
  override def equals(that: Any): Boolean = canEqual(that) && (that match {
    case product: Product =>
      productArity == product.productArity && productIterator.sameElements(product.productIterator)
    case _ => false
  })

  override def toString(): String = ScalaRunTime._toString(this)

  // The record is immutable, so a copy can share this instance.
  override def copy(): ArbitraryBytesBody = this

  def copy(
    mimeType: Option[String] = this.mimeType): ArbitraryBytesBody = {
    // A fresh map is filled through setFields and then made read-only. That order matters because
    // setFields writes into the map.
    val newDataMap = new DataMap()
    val __result = new ArbitraryBytesBody(newDataMap)
    __result.setFields(
      mimeType = mimeType)
    newDataMap.makeReadOnly()
    __result
  }

  override def copy(dataMap: DataMap, conversion: DataConversion): ArbitraryBytesBody = {
    new ArbitraryBytesBody(DataTemplates.makeImmutable(dataMap, conversion))
  }

  override def clone(): ArbitraryBytesBody = this
}

object ArbitraryBytesBody extends RecordCompanion[ArbitraryBytesBody] {

  /**
   * Lets code that asks implicitly for a RecordCompanion of this type find this object.
   */
  implicit val arbitraryBytesBodyCompanion: RecordCompanion[ArbitraryBytesBody] = this

  val SCHEMA = DataTemplateUtil.parseSchema(
    """{"type":"record","name":"ArbitraryBytesBody","namespace":"org.dalsabex.naptime.schema","doc":"If a resource would like to return arbitrary bodies, it should have this as its schema. (e.g. if a resource would like to return an image as part of an operation. TODO(jdoe): Determine if we want to even include this in Naptime, or if we want to support this in some other manner.","fields":[{"name":"mimeType","type":"string","optional":true}]}""").asInstanceOf[RecordDataSchema]

  /**
   * Fields are looked up by name in SCHEMA, so these strings must match the field names in the
   * schema JSON.
   */
  private object Fields {
    val mimeType = SCHEMA.getField("mimeType")
  }

  override def build(dataMap: DataMap, conversion: DataConversion): ArbitraryBytesBody = {
    new ArbitraryBytesBody(DataTemplates.makeImmutable(dataMap, conversion))
  }

  def apply(
    mimeType: Option[String] = None): ArbitraryBytesBody = {
    val newDataMap = new DataMap()
    val __result = new ArbitraryBytesBody(newDataMap)
    __result.setFields(
      mimeType = mimeType)
    newDataMap.makeReadOnly()
    __result
  }

  /**
   * Reading mimeType here can throw. Those two exceptions become None, so a failed read does not
   * match, and any other exception still propagates.
   */
  def unapply(record: ArbitraryBytesBody): Option[Option[String]] = {
    import record._
    try {
      Some(
        mimeType)
    } catch {
      case _: TemplateOutputCastException |
        _: RequiredFieldNotPresentException => None
    }
  }
}
