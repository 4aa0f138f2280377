/*
 * Wraps a DataMap as an immutable record with a single string field, resourceName, described by an
 * inline record schema. The companion's apply and the named-argument copy fill a fresh map through
 * setFields and then make it read-only. build and copy(dataMap, conversion) instead wrap a map
 * that DataTemplates has made immutable. Product is implemented by hand, so equality, hashing and
 * toString all work on the one field. unapply supports pattern matching and turns read failures
 * into None.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.schema.RecordDataSchema
import com.linkedin.data.template.DataTemplateUtil
import org.dalsabex.courier.companions.RecordCompanion
import org.dalsabex.courier.templates.DataTemplates
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaRecordTemplate

final class IncludedRelationAnnotation private (private val dataMap: DataMap)
    extends ScalaRecordTemplate(dataMap, IncludedRelationAnnotation.SCHEMA)
    with Product {

  /**
   * Returns the value of the resourceName field from the underlying data.
   */
  lazy val resourceName: String = {
    // Lazy, so the map is read and converted only on first access; unapply treats a failed cast or
    // a missing field here as no match.
    obtainDirect(IncludedRelationAnnotation.Fields.resourceName, classOf[String])
  }

  private def setFields(resourceName: String): Unit = {
    // Must run before the map is made read-only, which is why apply and copy call it first.
    putDirect(IncludedRelationAnnotation.Fields.resourceName, classOf[String], resourceName)
  }

  override val productArity: Int = 1

  /**
   * Only index 0 is valid; productElement(1) throws IndexOutOfBoundsException with message "1".
   */
  override def productElement(n: Int): Any = {
    n match {
      case 0 => resourceName
      case idx => throw new IndexOutOfBoundsException(idx.toString)
    }
  }

  override val productPrefix: String = "IncludedRelationAnnotation"

  override def canEqual(that: Any): Boolean = that.isInstanceOf[IncludedRelationAnnotation]

  override def hashCode(): Int = {
    scala.runtime.ScalaRunTime._hashCode(this)
  }

  /**
   * Two records with equal resourceName values are equal even when they wrap different DataMap
   * instances, because the comparison runs element by element.
   */
  override def equals(that: Any): Boolean = {
    if (canEqual(that)) {
      that match {
        case product: Product =>
          productArity == product.productArity &&
            productIterator.sameElements(product.productIterator)
        case _ => false
      }
    } else {
      false
    } 
  }

  override def toString(): String = {
    scala.runtime.ScalaRunTime._toString(this)
  }

  /**
   * Every construction path ends with read-only or immutable data, so returning the same instance
   * serves as a copy.
   */
  override def copy() = this

  override def copy(dataMap: DataMap, conversion: DataConversion) =
    new IncludedRelationAnnotation(DataTemplates.makeImmutable(dataMap, conversion))

  override def clone() = this
  
  /**
   * Builds a new record rather than changing this one; x.copy(resourceName = "b") leaves x
   * unchanged.
   */
  def copy(resourceName: String = this.resourceName): IncludedRelationAnnotation = {
    val dataMap = new DataMap
    val result = new IncludedRelationAnnotation(dataMap)
    result.setFields(
      resourceName = resourceName)
    dataMap.makeReadOnly()
    result
  }
  
}

object IncludedRelationAnnotation extends RecordCompanion[IncludedRelationAnnotation] {

  def apply(resourceName: String): IncludedRelationAnnotation = {
    val dataMap = new DataMap
    val result = new IncludedRelationAnnotation(dataMap)
    result.setFields(
      resourceName = resourceName)
    dataMap.makeReadOnly()
    result
  }

  override def build(dataMap: DataMap, conversion: DataConversion) =
    new IncludedRelationAnnotation(DataTemplates.makeImmutable(dataMap, conversion))

  val SCHEMA = DataTemplateUtil.parseSchema(
    """{"type":"record","name":"IncludedRelationAnnotation","namespace":"org.dalsabex.naptime.schema","doc":"The schema for a linked relation annotation.","fields":[{"name":"resourceName","type":"string","doc":"The name of the resource."}]}"""
  ).asInstanceOf[RecordDataSchema]

  /**
   * Lets code that asks for an implicit RecordCompanion of this type find the companion.
   */
  implicit val includedRelationAnnotationCompanion: RecordCompanion[IncludedRelationAnnotation] = this

  /**
   * Pattern for matching an instance of IncludedRelationAnnotation
   * @param record the instance to match.
   * @return Some(resourceName) if the field can be read, None otherwise.
   */
  def unapply(record: IncludedRelationAnnotation): scala.Option[java.lang.String] = {
    try {
      Some(record.resourceName)
    } catch {
      case _: com.linkedin.data.template.TemplateOutputCastException => None
      case _: com.linkedin.data.template.RequiredFieldNotPresentException => None
    }
  }

  /**
   * Resolves the schema field once, so obtainDirect and putDirect reuse the same field descriptor.
   */
  private object Fields {

    val resourceName = SCHEMA.getField("resourceName")
  }
  
}
