/*
 * Defines an immutable record describing a resource (its kind, name, optional version and parent
 * class, key, value and merged type names, handlers, implementing class and attributes), stored in
 * a DataMap checked against the schema below. The companion's apply and the named-argument copy
 * each create a fresh DataMap, write the fields through setFields and then make the map read-only.
 * build and the two-argument copy instead wrap an existing map made immutable under a given
 * conversion. Accessors are lazy vals that read the map on first use. Product members expose the
 * ten fields in one fixed order, and equality, hashing, toString and unapply are all built on that
 * order.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.schema.RecordDataSchema
import com.linkedin.data.template.DataTemplateUtil
import com.linkedin.data.template.RequiredFieldNotPresentException
import com.linkedin.data.template.TemplateOutputCastException
import org.dalsabex.courier.companions.RecordCompanion
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaRecordTemplate
import scala.annotation.switch
import scala.runtime.ScalaRunTime

/**
 * The constructor is private, so instances come only from apply, copy or build, and each of these
 * leaves the backing map immutable or read-only.
 */
final class Resource private(
  private val dataMap: DataMap)
  extends ScalaRecordTemplate(dataMap, Resource.SCHEMA)
  with Product {
  import Resource._

  /**
   * The stored string goes through ResourceKind.withName, so it must match a symbol name;
   * setFields writes kind.toString, which keeps the round trip intact for values set from Scala.
   */
  lazy val kind: org.dalsabex.naptime.schema.ResourceKind = org.dalsabex.naptime.schema.ResourceKind.withName(obtainDirect(Fields.kind, classOf[String]))
  lazy val name: String = obtainDirect(Fields.name, classOf[String])
  /**
   * The optional field may read back as null when absent; Option turns that into None. A stored
   * boxed 3 becomes Some(3L).
   */
  lazy val version: Option[Long] = Option(obtainDirect(Fields.version, classOf[java.lang.Long])).map(_.asInstanceOf[Long])
  lazy val parentClass: Option[String] = Option(obtainDirect(Fields.parentClass, classOf[String]))
  lazy val keyType: String = obtainDirect(Fields.keyType, classOf[String])
  lazy val valueType: String = obtainDirect(Fields.valueType, classOf[String])
  lazy val mergedType: String = obtainDirect(Fields.mergedType, classOf[String])
  /**
   * handlers and attributes use obtainWrapped because they are array templates, not primitive
   * strings or longs.
   */
  lazy val handlers: org.dalsabex.naptime.schema.HandlerArray = obtainWrapped(Fields.handlers, classOf[org.dalsabex.naptime.schema.HandlerArray])
  lazy val className: String = obtainDirect(Fields.className, classOf[String])
  lazy val attributes: org.dalsabex.naptime.schema.AttributeArray = obtainWrapped(Fields.attributes, classOf[org.dalsabex.naptime.schema.AttributeArray])
  /**
   * Writes every field into this instance's map and is called only before that map is made
   * read-only. Optional fields are written only when defined, so None leaves the key out entirely
   * rather than storing a null.
   */
  private def setFields(kind: org.dalsabex.naptime.schema.ResourceKind, name: String, version: Option[Long] = None, parentClass: Option[String] = None, keyType: String, valueType: String, mergedType: String, handlers: org.dalsabex.naptime.schema.HandlerArray, className: String, attributes: org.dalsabex.naptime.schema.AttributeArray) {
    putDirect(Fields.kind, classOf[String], kind.toString)
    putDirect(Fields.name, classOf[String], name)
    // With version = None nothing is put, and the version accessor later yields None; with
    // Some(7L) the boxed long 7 is stored.
    version.foreach(putDirect(Fields.version, classOf[java.lang.Long], _))
    parentClass.foreach(putDirect(Fields.parentClass, classOf[String], _))
    putDirect(Fields.keyType, classOf[String], keyType)
    putDirect(Fields.valueType, classOf[String], valueType)
    putDirect(Fields.mergedType, classOf[String], mergedType)
    putWrapped(Fields.handlers, classOf[org.dalsabex.naptime.schema.HandlerArray], handlers)
    putDirect(Fields.className, classOf[String], className)
    putWrapped(Fields.attributes, classOf[org.dalsabex.naptime.schema.AttributeArray], attributes)
  }

  /**
   * Must equal the number of cases in productElement below, because ScalaRunTime hashing and
   * toString walk elements 0 until productArity.
   */
  override val productArity: Int = 10
  /**
   * The index order here sets the order used by equals, hashCode and toString, and it matches the
   * tuple order in unapply.
   */
  override def productElement(n: Int): Any = (n: @switch) match {
    case 0 => kind
    case 1 => name
    case 2 => version
    case 3 => parentClass
    case 4 => keyType
    case 5 => valueType
    case 6 => mergedType
    case 7 => handlers
    case 8 => className
    case 9 => attributes
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }
  override val productPrefix: String = "Resource"

  override def canEqual(that: Any): Boolean = that.isInstanceOf[Resource]

  /**
   * Hashes the product prefix and all ten elements, which stays consistent with equals since both
   * use the same productElement values.
   */
  override def hashCode(): Int = ScalaRunTime._hashCode(this)

  /**
   * canEqual restricts equality to Resource instances; the element-by-element comparison then
   * forces every lazy field on both sides.
   */
  override def equals(that: Any): Boolean = canEqual(that) && (that match {
    case product: Product =>
      productArity == product.productArity && productIterator.sameElements(product.productIterator)
    case _ => false
  })

  override def toString(): String = ScalaRunTime._toString(this)

  /**
   * Returning this is enough because the backing map is never writable after construction.
   */
  override def copy(): Resource = this

  /**
   * Each parameter defaults to this instance's current value, so copy(name = "x") changes only the
   * name. A new DataMap is always built rather than editing the read-only one.
   */
  def copy(kind: org.dalsabex.naptime.schema.ResourceKind = kind, name: String = name, version: Option[Long] = version, parentClass: Option[String] = parentClass, keyType: String = keyType, valueType: String = valueType, mergedType: String = mergedType, handlers: org.dalsabex.naptime.schema.HandlerArray = handlers, className: String = className, attributes: org.dalsabex.naptime.schema.AttributeArray = attributes): Resource = {
    val dataMap = new DataMap
    val result = new Resource(dataMap = dataMap)
    result.setFields(kind = kind, name = name, version = version, parentClass = parentClass, keyType = keyType, valueType = valueType, mergedType = mergedType, handlers = handlers, className = className, attributes = attributes)
    // Sealing happens after setFields, because the writes must finish before the map becomes
    // read-only.
    dataMap.makeReadOnly
    result
  }

  /**
   * Wraps the given map after makeImmutable applies the conversion, instead of rewriting fields
   * one by one as the named-argument copy does.
   */
  override def copy(dataMap: DataMap, conversion: DataConversion): Resource = new Resource(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataMap, conversion))

  override def clone(): Resource = this
}

object Resource extends RecordCompanion[Resource] {

  /**
   * version and parentClass default to None, so they can be left out, while every other field must
   * be supplied.
   */
  def apply(kind: org.dalsabex.naptime.schema.ResourceKind, name: String, version: Option[Long] = None, parentClass: Option[String] = None, keyType: String, valueType: String, mergedType: String, handlers: org.dalsabex.naptime.schema.HandlerArray, className: String, attributes: org.dalsabex.naptime.schema.AttributeArray): Resource = {
    val dataMap = new DataMap
    val result = new Resource(dataMap = dataMap)
    result.setFields(kind = kind, name = name, version = version, parentClass = parentClass, keyType = keyType, valueType = valueType, mergedType = mergedType, handlers = handlers, className = className, attributes = attributes)
    dataMap.makeReadOnly
    result
  }

  /**
   * Used by generic code through the companion to wrap an existing DataMap; it mirrors the
   * two-argument copy.
   */
  override def build(dataMap: DataMap, conversion: DataConversion): Resource = new Resource(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataMap, conversion))

  /**
   * Reading every field forces all lazy vals. If a value has the wrong type or a required field is
   * absent, the pattern fails with None instead of throwing.
   */
  def unapply(record: Resource): Option[(org.dalsabex.naptime.schema.ResourceKind, String, Option[Long], Option[String], String, String, String, org.dalsabex.naptime.schema.HandlerArray, String, org.dalsabex.naptime.schema.AttributeArray)] = {
    try {
      Some((record.kind, record.name, record.version, record.parentClass, record.keyType, record.valueType, record.mergedType, record.handlers, record.className, record.attributes))
    } catch {
      case _: TemplateOutputCastException => None
      case _: RequiredFieldNotPresentException => None
    }
  }

  /**
   * The schema is parsed once when the companion initializes. Its field names must match the
   * lookups in Fields, and kind, keyType, valueType, mergedType, handlers, className and
   * attributes are not marked optional.
   */
  val SCHEMA: RecordDataSchema = DataTemplateUtil.parseSchema("""{"type":"record","name":"Resource","namespace":"org.dalsabex.naptime.schema","doc":"The schema for representing a Naptime resource.","fields":[{"name":"kind","type":{"type":"enum","name":"ResourceKind","doc":"An enumeration of the main types of resources.","symbols":["COLLECTION","SINGLETON"]},"doc":"The kind of the resource."},{"name":"name","type":"string","doc":"The name of the resource."},{"name":"version","type":"long","doc":"The version of the resource.","optional":true},{"name":"parentClass","type":"string","doc":"The className of the parent class resource.","optional":true},{"name":"keyType","type":{"type":"typeref","name":"TypeName","doc":"The fully qualified name to a Courier type.","ref":"string"},"doc":"The fully qualified name of the type corresponding to the keys for this resource."},{"name":"valueType","type":"TypeName","doc":"The fully qualified name of the type corresponding to the values for this resource."},{"name":"mergedType","type":"TypeName","doc":"The fully qualified name of the type corresponding to response elements for this resource."},{"name":"handlers","type":{"type":"array","items":{"type":"record","name":"Handler","doc":"The schema for a particular resource's Naptime handler.","fields":[{"name":"kind","type":{"type":"enum","name":"HandlerKind","symbols":["GET","MULTI_GET","GET_ALL","CREATE","UPSERT","DELETE","PATCH","FINDER","ACTION"]},"doc":"The type of operation for this handler."},{"name":"name","type":"string","doc":"The name of the function that implements this handler. For FINDER and ACTION kinds, this is also the name used to invoke the handler."},{"name":"parameters","type":{"type":"array","items":{"type":"record","name":"Parameter","doc":"Information regarding a [query] parameter to a Naptime Handler.","fields":[{"name":"name","type":"string","doc":"The name of the parameter (usually used to form the HTTP query parameter)."},{"name":"type","type":"TypeName"},{"name":"typeSchema","type":{"type":"record","name":"ParameterDataSchema","doc":"Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they are represented in Courier with this record. Instances of this record will, however, be non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.","fields":[],"passthroughExempt":true},"doc":"Data schema that describes the format of the parameter","optional":true},{"name":"attributes","type":{"type":"array","items":{"type":"record","name":"Attribute","doc":"Extra data related to an entity including deprecation information or documentation. Other uses of attributes include annotations to override defaults for code-generated clients. TODO(jdoe): Move this to a proper scala type with a coercer and extra information.","fields":[{"name":"name","type":"string","doc":"The name of the attribute."},{"name":"value","type":{"type":"record","name":"JsValue","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true},"doc":"Arbitrary structured data to go along with the annotation.","optional":true}]}}},{"name":"default","type":{"type":"typeref","name":"ArbitraryValue","ref":[{"type":"record","name":"ArbitraryRecord","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true},"int","string","long","float","double","bytes","boolean"]},"doc":"The default value used if no parameter is passed upon invoking the enclosing Handler. Note: this is computed on a best-effort basis and should be used only for documentation purposes.","optional":true},{"name":"required","type":"boolean","doc":"Flag whether the parameter is optional, either because it is an Option or provides a default value.","default":false}]}},"doc":"The query parameters for the handler."},{"name":"inputBodyType","type":"TypeName","doc":"If the handler consumes a request body, the type is specified here.","optional":true},{"name":"customOutputBodyType","type":"TypeName","doc":"If the handler produces a custom response body that is not the expected based on the Resource, the type is specified here.","optional":true},{"name":"authType","type":"TypeName","doc":"If the handler includes an authorization context, the type is specified here.","optional":true},{"name":"attributes","type":{"type":"array","items":"Attribute"},"doc":"A list of attributes related to this handler."}]}},"doc":"The supported operations."},{"name":"className","type":"string","doc":"The fully qualified name of the class that implements this resource."},{"name":"attributes","type":{"type":"array","items":"Attribute"},"doc":"A list of attributes related to this resource."}]}""").asInstanceOf[RecordDataSchema]
  /**
   * Lets code that needs an implicit RecordCompanion[Resource] find this object without naming it.
   */
  implicit val resourceCompanion: RecordCompanion[Resource] = this

  /**
   * Looks up each schema field once so the accessors and setFields can reuse the field handles; it
   * is only initialized on first use, after SCHEMA exists.
   */
  private object Fields {
    val kind = SCHEMA.getField("kind")
    val name = SCHEMA.getField("name")
    val version = SCHEMA.getField("version")
    val parentClass = SCHEMA.getField("parentClass")
    val keyType = SCHEMA.getField("keyType")
    val valueType = SCHEMA.getField("valueType")
    val mergedType = SCHEMA.getField("mergedType")
    val handlers = SCHEMA.getField("handlers")
    val className = SCHEMA.getField("className")
    val attributes = SCHEMA.getField("attributes")
  }
}
